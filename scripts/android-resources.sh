#!/usr/bin/env bash
# Runs from Maven (exec-maven-plugin, phase generate-sources), after
# maven-dependency-plugin:build-classpath wrote the ordered lists of AAR files.
#  1. unpacks every AAR into target/android/aars/<name>/
#  2. puts classes.jar (+ libs/*.jar) of compile/runtime AARs into target/classes,
#     of test-only AARs (androidx.test:monitor ...) into target/test-classes
#  3. runs aapt: R.java for the app and every AAR package, and target/android/resources.ap_
# usage: android-resources.sh <project.basedir> <project.build.directory>
# needs: bash, unzip, sed, aapt (Debian package aapt); FRAMEWORK_RES = apk or dir with resources.arsc
set -euo pipefail
BASE=$1
OUT=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
A=$OUT/android
GEN=$OUT/generated-sources/aapt

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt" >&2; exit 1; }
[ -e "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing (Debian: apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$A/aars" "$A/assets" "$GEN" "$A/resources.ap_"
mkdir -p "$A/aars" "$A/assets" "$GEN" "$OUT/classes" "$OUT/test-classes"

read_list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN_AARS < <(read_list "$A/aars-main.txt")
mapfile -t ALL_AARS < <(read_list "$A/aars-all.txt")

is_main() { local x; for x in "${MAIN_AARS[@]}"; do [ "$x" = "$1" ] && return 0; done; return 1; }

RES_ARGS=()
PKGS=()
for aar in "${ALL_AARS[@]}"; do
  name=$(basename "$aar" .aar)
  d=$A/aars/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  if is_main "$aar"; then dest=$OUT/classes; else dest=$OUT/test-classes; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
  is_main "$aar" || continue
  if [ -d "$d/res" ]; then
    # AARs carry aapt2-style values that the old aapt rejects:
    #  <id name="x"/>                          -> <item type="id" name="x"/>
    #  <attr format="..." name="android:x"/>   -> <attr name="android:x"/> (no redefinition)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' {} +
    #  "@id/x" used before any "@+id/x" (aapt2 allows it)  -> "@+id/x"
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$A/assets/"; fi
  # every AAR package gets an R class (library bytecode references e.g. androidx.appcompat.R)
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  if [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"
if [ -d "$APP_ASSETS" ]; then cp -r "$APP_ASSETS/." "$A/assets/"; fi

# the other R packages the code imports, all from src/main/res
PKGS+=(tw.rendalia.kikit com.tuya.smart.androiddefaultpanelbase com.tuya.smart.androidstandardpanel com.tuya.sdk.user)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
CMD=("$AAPT" package -f -m --auto-add-overlay
  -M "$APP_MANIFEST"
  -S "$APP_RES" "${RES_ARGS[@]}"
  -A "$A/assets"
  -I "$FRAMEWORK_RES"
  -J "$GEN"
  --extra-packages "$EXTRA"
  -F "$A/resources.ap_")
printf '%q ' "${CMD[@]}" > "$A/aapt-command.txt"
"${CMD[@]}" || { echo "aapt failed; command in $A/aapt-command.txt" >&2; exit 1; }
