#!/usr/bin/env bash
# Takes apart the AARs that maven-dependency-plugin copied to target/aars: their classes go on the
# class path (target/classes; test-only ones to target/test-classes), and aapt links their
# resources with src/main/res into target/resources.ap_, writing the R classes the libraries read.
# Robolectric finds the manifest and the resources through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$PWD/target
rm -rf "$out/aar" "$out/r"
mkdir -p "$out/aar" "$out/r" "$out/classes" "$out/test-classes/com/android/tools"
# The app's manifest, plus the activities that test-only AARs declare (ui-test-manifest's host).
manifest=$out/AndroidManifest.xml
sed '/<\/application>/,$d' src/main/AndroidManifest.xml > "$manifest"
res=()
pkgs=()
for aar in "$out"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar/$name
  unzip -qo "$aar" -d "$dir"
  dest=$out/classes
  if [ ! -f "$out/aars/main/$name.aar" ]; then
    dest=$out/test-classes
    sed -n '/<application>/,/<\/application>/{/application>/!p}' "$dir/AndroidManifest.xml" >> "$manifest"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name="x"/> nor attributes that framework-res.apk lacks.
    find "$dir/res" -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
printf '    </application>\n</manifest>\n' >> "$manifest"
mapfile -t pkgs < <(printf '%s\n' "${pkgs[@]}" | sort -u)
# With a library package as --custom-package aapt writes no R for the app: src/main/java keeps its own.
aapt package -f -m --auto-add-overlay -M "$manifest" -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" \
  --custom-package "${pkgs[0]}" --extra-packages "$(IFS=:; echo "${pkgs[*]:1}")" -F "$out/resources.ap_"
find "$out/r" -name R.java -print0 | xargs -0 javac -nowarn -d "$out/classes"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=ai.garretro.eliphone
PROPS
