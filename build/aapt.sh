#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path,
# links their res/ with the app's by aapt, and writes R for the app and each library package.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r

unpack() { # aar, folder for its classes
    local aar=$1 out=$2 dir=$T/aar/$(basename "$1" .aar)
    [ -f "$dir/.done" ] && return
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$out" || [ $? = 11 ]; }
    done
    if [ -d "$dir/res" ]; then
        # aapt1 quirks in library values and layouts
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
            -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
            -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -E 's/"@id\//"@+id\//g' {} +
    fi
    touch "$dir/.done"
}

for aar in $T/aars/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars/all/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

args=(-S src/main/res)
for aar in $T/aars/main/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && args+=(-A "$dir/assets")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK "${args[@]}" \
    --custom-package com.cyvaren.app --output-text-symbols $T \
    -J $T/generated-sources/r -F $T/resources.ap_
python3 build/library_r.py $T
