#!/usr/bin/env bash
# Build step (generate-sources): puts each AAR's classes on the class path and makes R with Debian's aapt.
#   $1 project dir, $2 target dir
set -euo pipefail
base=$1; target=$2
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/aar/x"

# R packages the code imports; each AAR's package is added below.
packages=com.jalvebex.miroro.record:tv.miroro.poseidon:com.talnobex.appsdkdex:tv.miroro.widget.webview:com.jalvebex.game:tv.miroro.athena:tv.miroro.record:tv.miroro.record.common:tv.miroro.record.live:tv.miroro.record.microom:tv.miroro.zues:tv.miroro.play:tv.miroro.gaea:com.talnobex.allmodules
res_args=()
for dir in main test; do
  [ -d "$target/aar/$dir" ] || continue
  out=$target/aar-classes/$dir; mkdir -p "$out"
  for aar in "$target/aar/$dir"/*.aar; do
    x=$target/aar/x/$(basename "$aar" .aar)
    if [ ! -d "$x" ]; then
      mkdir -p "$x"; (cd "$x" && unzip -q -o "$aar")
    fi
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$out" && unzip -q -o "$jar")
    done
    if [ $dir = main ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages=$packages:$pkg
      [ -d "$x/res" ] && res_args+=(-S "$x/res")
    fi
  done
done

cp -r "$target/aar-classes/main/." "$target/classes/"
[ -d "$target/aar-classes/test" ] && cp -r "$target/aar-classes/test/." "$target/test-classes/"

rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A "$base/src/main/assets" -J "$gen" -F "$target/resources.ap_"
# the hand-written com.jalvebex.miroro.record.R of the first commit stays the one of its package
rm -f "$gen/com/jalvebex/miroro/record/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.jalvebex.miroro
PROPS
