#!/usr/bin/env bash
# Build step run by Maven in generate-sources: usage android.sh TARGET_DIR FRAMEWORK_APK.
# Maven puts no AAR or apklib on a class path, so this unpacks the ones that the dependency plugin
# listed: the classes of the app's AARs go to target/classes, those of test-only AARs to
# target/test-classes, the apklib's sources to target/apklib/src. Then Debian's aapt makes R for
# the app and for each library package whose classes read their own R, and the resources apk
# (assets included) that Robolectric reads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
res_dirs=(-S "$base/src/main/res")

# unpack FILE: unzips an AAR or apklib once into a folder named by its group and artifact
unpack() {
    local file=$1 version_dir artifact_dir
    version_dir=$(dirname "$file")
    artifact_dir=$(dirname "$version_dir")
    dir="$target/aar/$(basename "$(dirname "$artifact_dir")")-$(basename "$artifact_dir")"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$file" -d "$dir"
    fi
}

main_aars=$(tr ':' '\n' < "$target/main-aars.txt")
for file in $main_aars; do
    unpack "$file"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
    fi
    if [ -d "$dir/src" ]; then
        rm -rf "$target/apklib"
        mkdir -p "$target/apklib"
        cp -r "$dir/src" "$target/apklib/src"
    fi
done

for file in $(tr ':' '\n' < "$target/all-aars.txt"); do
    if ! grep -qxF "$file" <<< "$main_aars"; then
        unpack "$file"
        unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
    fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    "${res_dirs[@]}" \
    -A "$base/src/main/assets" \
    -J "$target/generated-sources/r" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout:android.support.transition:android.support.compat:com.viewpagerindicator \
    -F "$target/resources.ap_"
