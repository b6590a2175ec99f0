#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aars: their classes go into TARGET/classes, their
# resources are compiled with the app's by Debian's aapt into TARGET/resources.apk, and the R
# classes of the app's and each library's package into TARGET/generated-sources/aapt.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
gen=$target/generated-sources/aapt
rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$gen" "$target/classes"

res=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qq -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# aapt 1 knows API 29 at most: library folders for API 30 and up are left out.
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --ignore-assets '!.svn:!.git:.*:<dir>_*:!CVS:!thumbs.db:*~:<dir>*-v30:<dir>*-v31:<dir>*-v32:<dir>*-v33:<dir>*-v34' \
    -J "$gen" -F "$target/resources.apk"

# The R classes checked in under src/main/java stay the only copies.
(cd "$root/src/main/java" && find . -name R.java) | while read -r r; do rm -f "$gen/$r"; done
