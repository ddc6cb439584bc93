#!/usr/bin/env bash
# Unpacks the AARs that the pom copied (Maven puts none on a class path): their classes go onto the
# class path, main ones and test ones apart. Then compiles the app's res/ with every AAR's res/
# through Debian's aapt: R for the app and for each library package, and the resource APK with the
# test config that Robolectric loads.
# Usage: tools/aapt.sh BUILD_DIR (the pom calls it in generate-sources)
set -euo pipefail
cd "$(dirname "$0")/.."
build=$1
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res)
packages=()
unpack() { # AAR, folder for its classes
    local dir=${1%.aar}
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    (cd "$dir" && jar xf "$1")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
    done
}
for aar in "$build"/aars/*.aar; do
    unpack "$aar" "$build/classes"
    dir=${aar%.aar}
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$build"/test-aars/*.aar; do
    unpack "$aar" "$build/test-classes"
done
mkdir -p "$build/generated-sources/r" "$build/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$build/generated-sources/r" -F "$build/resources.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$build/resources.ap_
android_custom_package=de.dorlatix.picturenotes
PROPS
