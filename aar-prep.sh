#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR to target/aar/<scope>/.
#  0. unzip each AAR into target/aar/<scope>/<name>/
#  1. classes.jar (+ libs/*.jar) of compile/runtime AARs -> target/classes, of test AARs -> target/test-classes
#  2. aapt: R.java for the app and every library package with resources, and the binary resources apk for Robolectric
#  3. target/test-classes/com/android/tools/test_config.properties, which Robolectric reads to find the apk
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
for scope in compile runtime test; do
  out=$B/classes; [ $scope = test ] && out=$B/test-classes
  for a in "$B"/aar/$scope/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
  for j in "$B"/aar/$scope/*/classes.jar "$B"/aar/$scope/*/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
done
# aapt 2 syntax that aapt 1 rejects: the <id name="x"/> shorthand, a format on an android: attr in a
# declare-styleable ("Attribute android:translationZ has already been defined"), and @id/x before x is declared
find "$B"/aar -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
find "$B"/aar -path '*/res/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
res=() pkgs=()
for d in "$B"/aar/{compile,runtime}/*/; do
  d=${d%/}; [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" com.mukesh | sort -u | paste -sd:)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$B/generated-sources/r" --extra-packages "$extra" -F "$B/app.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/app.ap_
android_custom_package=official.pie.com.pie_official
PROPS
