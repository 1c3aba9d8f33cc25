#!/usr/bin/env bash
# Android resource step for the plain-Maven build (run by exec-maven-plugin in generate-sources).
#
# (from the worked example in shared/android-build; adds the app's library packages and stable ids)
#   android-res.sh <build-dir> <AndroidManifest.xml> <res-dir> <assets-dir> <generated-java-dir>
#
# Inputs prepared by maven-dependency-plugin:copy-dependencies:
#   <build-dir>/android/aars-main/*.aar   compile/runtime-scope AARs
#   <build-dir>/android/aars-test/*.aar   test-scope AARs (e.g. androidx.test:monitor from Robolectric)
# Outputs:
#   <build-dir>/classes/ , <build-dir>/test-classes/   classes.jar (+ libs/*.jar) of every AAR, unpacked
#   <generated-java-dir>/**/R.java   R for the app package and for every library package that has resources,
#                                    all from ONE aapt2 link, so ids agree with the resource apk
#   <build-dir>/android/resources.ap_            linked resource table + binary manifest (+ assets)
#   <build-dir>/android/R.txt                    symbol table of the link
#   <build-dir>/test-classes/com/android/tools/test_config.properties   tells Robolectric where they are
set -euo pipefail

build=$1 manifest=$2 res=$3 assets=$4 gen=$5
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
out=$build/android

command -v aapt2 >/dev/null || { echo "aapt2 not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$out/aar" "$out/flat"
mkdir -p "$out/aar" "$out/flat" "$gen" "$build/classes" "$build/test-classes"

extra_packages=()
overlays=()
lib_assets=()
for scope in main test; do
  classes=$build/classes
  [ "$scope" = test ] && classes=$build/test-classes
  for aar in "$out/aars-$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$out/aar/$name
    unzip -qq -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
      overlays+=(-R "$out/flat/$name.zip")
    fi
    if [ -d "$dir/assets" ]; then lib_assets+=(-A "$dir/assets"); fi
    # a library needs its own R class only if it has resources
    if [ -s "$dir/R.txt" ]; then
      extra_packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
  rm -rf "$classes/module-info.class" "$classes/META-INF/versions" "$classes/META-INF/MANIFEST.MF"
done
# androidx.test:monitor 1.8 (test scope, from Robolectric) ships a Kotlin 1.9 .kotlin_module that
# Kotlin 1.7 cannot parse; the test sources need none of the test AARs' Kotlin top-level functions
rm -f "$build/test-classes"/META-INF/*.kotlin_module

# the app's own resources go last: the last overlay wins a conflict, as in Gradle
aapt2 compile --dir "$res" -o "$out/flat/app.zip"
overlays+=(-R "$out/flat/app.zip")

# assets: for a path in several -A dirs the first wins, so the app's come first
asset_args=()
if [ -d "$assets" ]; then asset_args=(-A "$assets"); fi
asset_args+=("${lib_assets[@]}")

# library packages whose R the app's own files name: their resources are the app's
extra_packages+=(com.huantansheng.easyphotos com.tencent.qcloud.tuikit.tuichat com.tencent.qcloud.tuikit.timcommon
  com.tencent.qcloud.tuikit.tuiconversation com.tencent.ocr.sdk.base com.valtavia.library com.valtavia.wxl.updatemodule)
extra=$(printf '%s\n' "${extra_packages[@]}" | sort -u | paste -sd: -)
# ids that the code names by number keep their values
stable=$(dirname "$res")/stable-ids.txt
stable_args=()
if [ -f "$stable" ]; then stable_args=(--stable-ids "$stable"); fi

aapt2 link -I "$framework" \
  --manifest "$manifest" \
  "${overlays[@]}" --auto-add-overlay \
  "${asset_args[@]}" \
  --java "$gen" ${extra:+--extra-packages "$extra"} \
  --output-text-symbols "$out/R.txt" "${stable_args[@]}" \
  -o "$out/resources.ap_"

mkdir -p "$build/test-classes/com/android/tools"
app_package=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
cat > "$build/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(realpath "$manifest")
android_resource_apk=$(realpath "$out/resources.ap_")
android_custom_package=$app_package
EOF
