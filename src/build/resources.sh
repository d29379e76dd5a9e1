#!/usr/bin/env bash
# Build step run by Maven (generate-sources): compiles the app's resources and those of the
# androidx aars with aapt2 into target/resources.ap_ and the R classes, unpacks the aars' classes
# into target/classes, and tells Robolectric where the manifest and resources are.
set -euo pipefail
out=target/aar-res
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes/com/android/tools target/generated-sources/r
links=()
packages=()
for aar in target/aars/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir.zip"
        links+=(-R "$dir.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.* package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt2 compile --dir src/main/res -o "$out/app.zip"
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${links[@]}" -R "$out/app.zip" \
    --java target/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -o target/resources.ap_
cat > target/classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=net.qualatia.jxm
PROPERTIES
