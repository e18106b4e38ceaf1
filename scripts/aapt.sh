#!/bin/bash
# Unpacks the aar libraries (classes into target/classes, res folders kept) and runs aapt,
# which makes com.alderen.R, the libraries' R classes and the resource apk Robolectric reads.
set -e
T=$(realpath -m "${1:-target}")
mkdir -p $T/aar $T/classes $T/generated-sources/r src/main/assets
RES=""; PKGS=""
for f in $T/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    d=$T/aar/$n
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "$f")
    fi
    if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && jar xf "$d/classes.jar"); fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES="$RES -S $d/res"; fi
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
    if [ -n "$p" ]; then PKGS="$PKGS${PKGS:+:}$p"; fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res $RES \
    --extra-packages "$PKGS" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
