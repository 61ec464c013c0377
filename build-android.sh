#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the .aar libraries that dependency:copy-dependencies
# left in target/aar, makes R and target/resources.ap_ with Debian's aapt, and writes the
# configuration through which Robolectric finds the manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=(-S src/main/res)
packages=()
unpack() { # unpack <aar dir> <classes dir>: the aars in the test dir that main has are skipped
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] && [ ! -e "$t/aar/main/$(basename "$aar")" -o "$1" = $t/aar/main ] || continue
        d=$t/aar/unpacked/$(basename "$aar" .aar)
        [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; }
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
        done
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res+=(-S "$d/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
unpack $t/aar/main $t/classes
res_main=("${res[@]}"); packages_main=("${packages[@]}")
unpack $t/aar/test $t/test-classes
res=("${res_main[@]}"); packages=("${packages_main[@]}")

mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    "${res[@]}" -A src/main/assets --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ixdero.doubletap
EOF
