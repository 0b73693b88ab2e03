#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin in generate-sources):
# unpacks every AAR that maven-dependency-plugin copied to target/aar-files, puts their classes into
# target/classes (androidx.test into target/test-classes), and runs aapt over the app's res/ and the AARs' res/
# to make R.java for the app, for dk.oblarel.mapdownloader and for every library package, and target/resources.ap_.
set -euo pipefail
target="$1"
framework="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$aars"

res_args=()
packages=()
while IFS= read -r aar; do
  name="$(basename "$aar" .aar)"
  dir="$aars/$(echo "${aar#$target/aar-files/}" | tr '/' '_')"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      if [[ "$name" == monitor-* || "$name" == runner-* ]]; then out="$target/test-classes"; else out="$target/classes"; fi
      unzip -q -o "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done < <(find "$target/aar-files" -name '*.aar' | sort)

extra="$(printf '%s\n' "${packages[@]}" dk.oblarel.mapdownloader | sort -u | paste -sd: -)"
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
