# Run by the build: unpacks the AARs that Maven copied to target/aar onto the class path, makes R
# with Debian's aapt from src/main/res and the AARs' res, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/../.."
rm -rf target/aar-x
mkdir -p target/aar-x target/gen target/classes target/test-classes/com/android/tools
res=""
pkgs=""
for aar in target/aar/*.aar; do
    d=target/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d target/classes; fi
    done
    if [ -d "$d/res" ]; then
        # aapt 1 lacks the <id> tag.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m -J target/gen -M src/main/AndroidManifest.xml -S src/main/res $res --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" -F target/resources.ap_
javac -nowarn -d target/classes $(find target/gen -name '*.java')
cat > target/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/target/resources.ap_
android_custom_package=com.lorretia.lorretia
CONFIG
