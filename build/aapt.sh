#!/usr/bin/env bash
# Makes R (the app's and every library's), the resource package and the merged assets with aapt 1,
# and puts the AARs' classes on the class path (target/classes). Called by Maven (generate-sources).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
ASSETS=$T/merged-assets
mkdir -p "$GEN" "$T/classes/com/android/tools" "$ASSETS/sqlite"

for file in "$T"/aar-files/*.aar; do
  dir=$T/aars/$(basename "$file" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q "$file" -d "$dir"; }
done

res_args=()
packages=()
for aar in "$T"/aars/*/; do
  aar=${aar%/}
  # The AARs' resources are written for aapt 2: rewrite the unpacked copies for aapt 1.
  if [ -d "$aar/res" ]; then
    if [ -f "$aar/res/values/values.xml" ]; then
      sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' "$aar/res/values/values.xml"
    fi
    find "$aar/res" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
    res_args+=(-S "$aar/res")
  fi
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
  for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$T/classes" && jar xf "../../$jar")
  done
done
rm -rf "$T/classes/META-INF"

# Assets: the committed ones, plus the seed database built from its SQL.
cp -r src/main/assets/. "$ASSETS/"
rm -f "$ASSETS/sqlite/sinhala"
sqlite3 "$ASSETS/sqlite/sinhala" < src/main/sql/seed.sql

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -A "$ASSETS" -F "$T/resources.ap_"

cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$ASSETS
android_custom_package=com.velvevio.android.sinhala
PROPS
