#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in target/aar (Maven puts no AAR on a class path),
# puts their classes beside the project's own, and compiles the app's resources with theirs by aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
packages=()
res=()
for kind in main test; do
  dest=$t/classes; [ $kind = test ] && dest=$t/test-classes
  for aar in $t/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
      fi
    fi
    [ $kind = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/app-resources.apk
