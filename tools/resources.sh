#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes on the class path (target/classes; the test-only ones in target/aar-test-classes), and links
# the app's res/ with the AARs' res/ through Debian's aapt2 into R.java and target/resources.ap_, the resource apk
# that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-test-classes/com/android/tools $T/aapt $T/generated-sources/r
rm -rf $T/aapt/*
overlays=()
packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; fi
  case "$name" in
    monitor-*|espresso-*) dest=$T/aar-test-classes ;;
    *) dest=$T/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/aapt/$name.zip"
    overlays+=(-R "$T/aapt/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o $T/aapt/app.zip
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml -o $T/resources.ap_ --java $T/generated-sources/r \
  --auto-add-overlay "${overlays[@]}" -R $T/aapt/app.zip --extra-packages "$extra" "${assets[@]}"
cat > $T/aar-test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr
PROPS
