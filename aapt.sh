#!/usr/bin/env bash
# Links the app's resources with those of the unpacked AARs; writes R.java for the app and each AAR package.
set -e
cd "$(dirname "$0")"
T=${1:-$PWD/target}
mkdir -p $T/classes $T/generated-sources/r
for f in $T/aar/*.aar; do
  d=${f%.aar}; sum=$(cksum < "$f" | cut -d' ' -f1)
  if [ "$(cat "$d/.sum" 2>/dev/null)" != "$sum" ]; then
    rm -rf "$d"; mkdir -p "$d" && (cd "$d" && jar xf "$f") && echo "$sum" > "$d/.sum"
    # Debian's aapt 1 knows ids only as <item type="id">
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  m=$T/classes/.aar-${d##*/}-$sum
  [ -f "$d/classes.jar" ] && [ ! -f "$m" ] && (cd "$T/classes" && jar xf "$d/classes.jar") && touch "$m"
done
args=() pkgs=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
P
