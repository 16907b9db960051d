#!/usr/bin/env bash
# Android side of the Maven build (the game's Android code runs under Robolectric; see the README).
# Turns the AARs that maven-dependency-plugin copied into target/aar/{main,test} into what plain Maven
# and Robolectric can use:
#   1. classes.jar (and libs/*.jar) of each AAR -> target/classes (main) or target/test-classes (test)
#   2. the AARs' res/ and src/main/res -> one binary resource table, target/resources.ap_, made by Debian's
#      aapt (v1) against Debian's framework-res.apk (API 29), with core/assets as the assets; an R.java for
#      every library package (--extra-packages) in target/generated-sources/aapt
#   3. the app's own R is the shipped src/main/java/<package>/R.java: its ids are pinned with a public.xml
#      generated from it, and every one of them is checked against what aapt assigned
#   4. the two font resources, copies of a font of this machine under their names
#   5. target/test-classes/com/android/tools/test_config.properties for Robolectric
# Needs: aapt, android-framework-res, unzip, perl, fonts-dejavu-core (.ci/run installs them)
set -euo pipefail
BASE=$(cd "$1" && pwd); T=${2:-$BASE/target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
FONT=${ANDROID_FONT_TTF:-/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf}
MANIFEST=$BASE/src/main/AndroidManifest.xml
for c in aapt unzip perl; do command -v $c >/dev/null || { echo "aar-prep: '$c' not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }; done
for f in "$FRAMEWORK" "$FONT"; do [ -f "$f" ] || { echo "aar-prep: $f missing (apt-get install android-framework-res fonts-dejavu-core)" >&2; exit 1; }; done

APP_PKG=$(perl -ne 'print $1 if /\bpackage="([^"]+)"/' "$MANIFEST")
U=$T/aar-unpacked; GEN=$T/generated-sources/aapt; GRES=$T/generated-res
rm -rf "$U" "$GEN" "$GRES"; mkdir -p "$U" "$GEN" "$GRES/values" "$GRES/font" "$T/classes" "$T/test-classes"

RES_ARGS=(); PKGS=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for a in "$T"/aar/$scope/*.aar; do
    [ -e "$a" ] || continue
    d=$U/$(basename "$a" .aar); mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt2-only syntax that aapt1 rejects:
      #  <id name="x"/>                         -> <item type="id" name="x"/>
      #  <attr format=".." name="android:foo"/> -> <attr name="android:foo"/>  (inside declare-styleable)
      #  android:lStar (API 31, not in the API 29 framework-res; core >= 1.7) -> a local attr android_lStar,
      #     so that R.styleable.ColorStateListItem_android_lStar still exists
      find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -pi -e \
        's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
         s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
         s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
         s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;'
      RES_ARGS+=(-S "$d/res")
    fi
    p=$(perl -ne 'print $1 if /\bpackage="([^"]+)"/' "$d/AndroidManifest.xml")
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  done
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

# the app's ids, pinned: public.xml generated from the shipped R.java (styleable is no resource type; a style
# field's underscores stand for the dots of its name). aapt1 takes <public> for an id only when values/
# declares it, so ids get an <item> too.
APP_R_REL=${APP_PKG//.//}/R.java; SHIPPED_R=$BASE/src/main/java/$APP_R_REL
perl -ne 'BEGIN{print qq{<?xml version="1.0" encoding="utf-8"?>\n<resources>\n}} END{print "</resources>\n"}
  $c=$1 if /class (\w+)\s*\{/;
  if (/int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)/ && $c ne "styleable") {
    ($n, $v) = ($1, $2); $v = sprintf("0x%08x", $v) unless $v =~ /^0x/; $n =~ tr/_/./ if $c eq "style";
    print qq{  <item type="id" name="$n"/>\n} if $c eq "id";
    print qq{  <public type="$c" name="$n" id="$v"/>\n}; }' "$SHIPPED_R" > "$GRES/values/public.xml"
for f in $(perl -ne '$c=$1 if /class (\w+)\s*\{/; print "$1\n" if $c eq "font" && /int (\w+)\s*=/' "$SHIPPED_R"); do
  cp "$FONT" "$GRES/font/$f.${FONT##*.}"
done

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$GRES" -S "$BASE/src/main/res" "${RES_ARGS[@]}" -A "$BASE/core/assets" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$T/resources.ap_"

# keep the shipped app R.java; check that aapt gave every one of its ids the same value
ids() { perl -ne '$c=$1 if /class (\w+)\s*\{/; if (/int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)/) { ($n, $v) = ($1, $2);
  printf("%s.%s=0x%08x\n", $c, $n, $v =~ /^0x/ ? hex($v) : $v); }' "$1" | sort; }
bad=$(comm -23 <(ids "$SHIPPED_R") <(ids "$GEN/$APP_R_REL") || true)
if [ -n "$bad" ]; then echo "aar-prep: shipped R.java ids that aapt did not reproduce:" >&2; echo "$bad" >&2; exit 1; fi
rm "$GEN/$APP_R_REL"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aar-prep: ${#RES_ARGS[@]} res args, packages: $EXTRA"
