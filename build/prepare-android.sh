#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
#   $1 = ${project.basedir}  $2 = ${project.build.directory}  $3 = framework-res.apk (aapt -I)  $4 = the jar tool
# 1. unpacks every AAR that maven-dependency-plugin copied to target/aar-files/
# 2. puts each AAR's classes.jar (and libs/*.jar) into target/classes, so they are on the compile and test class paths
# 3. runs Debian's aapt: R.java for the app and every AAR package, and target/resources.ap_ for Robolectric
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$2; FW=$3; JAR=${4:-jar}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$T"; T=$(cd "$T" && pwd)
AARS=$T/aar-files; OUT=$T/aar; CLS=$T/classes; GEN=$T/generated-sources/r
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT" "$CLS" "$GEN"
res_args=(); pkgs=()
shopt -s nullglob
for f in "$AARS"/*.aar; do
  d="$OUT/$(basename "$f" .aar)"; mkdir -p "$d"
  (cd "$d" && "$JAR" xf "$f")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$CLS" && "$JAR" xf "$j")
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf "$CLS/META-INF/MANIFEST.MF"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$extra" \
  -F "$T/resources.ap_"
# the app keeps its own Manifest.java (the JPush permission); aapt's copy would be a second class of that name
rm -f "$GEN/com/cyterio/app/reduceweight/Manifest.java"
