#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin:copy-dependencies put every AAR under $TARGET/aar-files/.
#  0. unzips each AAR into $TARGET/aar/<group.artifact>/;
#  1. copies each AAR's classes.jar (and libs/*.jar) content into $TARGET/classes,
#     so javac, kotlinc and surefire all see it (Maven puts no AAR on a class path);
#  2. runs Debian's aapt over the app's res/ plus every AAR's res/ against the
#     API 29 framework-res.apk -> $TARGET/resources.ap_ (binary resources for
#     Robolectric) and R.java for the app package and every library package;
#  3. writes com/android/tools/test_config.properties for Robolectric.
# Needs: aapt, android-framework-res (apt-get install aapt android-framework-res), unzip or jar.
set -euo pipefail

BASEDIR=${BASEDIR:?}
TARGET=${TARGET:?}
ANDROID_PACKAGE=${ANDROID_PACKAGE:?}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=${MANIFEST:-$BASEDIR/src/main/AndroidManifest.xml}
APP_RES=${APP_RES:-$BASEDIR/src/main/res}
APP_ASSETS=${APP_ASSETS:-$BASEDIR/src/main/assets}
MAX_API=${MAX_API:-29}   # drop AAR resource dirs qualified -vNN with NN > MAX_API

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

AAR_DIR=$TARGET/aar
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/aapt
RES_FILTERED=$TARGET/aapt-res
APK=$TARGET/resources.ap_
CFG_DIR=$TARGET/generated-test-resources/aapt/com/android/tools
mkdir -p "$CLASSES" "$GEN" "$CFG_DIR"

unzip_into() { # jar dir
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

# Up to date? (stamp newer than res/, the manifest, assets, the AARs, these tools and the pom;
# the stamp lives in target/classes so that losing the extracted classes also forces a rerun)
STAMP=$CLASSES/.aapt.stamp
if [ -f "$STAMP" ] && [ -f "$APK" ] && [ -f "$GEN/${ANDROID_PACKAGE//.//}/R.java" ] && \
   [ -z "$(find "$MANIFEST" "$APP_RES" $( [ -d "$BASEDIR/stubs/res" ] && echo "$BASEDIR/stubs/res") $( [ -d "$APP_ASSETS" ] && echo "$APP_ASSETS") "$TARGET/aar-files" \
            "$(dirname "$0")" "$BASEDIR/pom.xml" -newer "$STAMP" -print -quit)" ]; then
  echo "aapt: up to date"; exit 0
fi

rm -rf "$RES_FILTERED" "$GEN" && mkdir -p "$RES_FILTERED" "$GEN"

# 0. unzip the AARs (again only when the .aar is newer than its folder)
mkdir -p "$AAR_DIR"
while IFS= read -r aar; do
  rel=${aar#"$TARGET/aar-files/"}; rel=$(dirname "$(dirname "$rel")")   # group/path/artifact
  dest=$AAR_DIR/${rel//\//.}
  if [ ! -d "$dest" ] || [ "$aar" -nt "$dest" ]; then
    rm -rf "$dest"; mkdir -p "$dest"; unzip_into "$aar" "$dest"
  fi
done < <(find "$TARGET/aar-files" -name '*.aar' | sort)

# the app's own res/ is copied too (it gets the same rewrites, e.g. forward "@id/" references,
# which aapt (v1) rejects but aapt2 accepts); it comes first, so it overrides the libraries
mkdir -p "$RES_FILTERED/_app" && cp -r "$APP_RES"/. "$RES_FILTERED/_app/"
res_args=(-S "$RES_FILTERED/_app")
# the stand-ins' own resources (stubs/res: attributes of the stand-in views)
if [ -d "$BASEDIR/stubs/res" ]; then
  mkdir -p "$RES_FILTERED/_stubs" && cp -r "$BASEDIR/stubs/res"/. "$RES_FILTERED/_stubs/"
  res_args+=(-S "$RES_FILTERED/_stubs")
fi
packages=()
for lib in "$AAR_DIR"/*/; do
  lib=${lib%/}; name=$(basename "$lib")
  # 1. classes
  for jar in "$lib/classes.jar" "$lib"/libs/*.jar; do
    [ -f "$jar" ] || continue
    marker=$CLASSES/.aar-$name-$(basename "$jar").done
    if [ ! -f "$marker" ] || [ "$jar" -nt "$marker" ]; then
      unzip_into "$jar" "$CLASSES"; touch "$marker"
    fi
  done
  # 2. resources: copied (minus dirs for API levels the API 29 framework-res can't link)
  if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
    mkdir -p "$RES_FILTERED/$name"
    for d in "$lib/res"/*/; do
      d=${d%/}; q=$(basename "$d")
      if [[ $q =~ -v([0-9]+)($|-) ]] && (( BASH_REMATCH[1] > MAX_API )); then continue; fi
      cp -r "$d" "$RES_FILTERED/$name/$q"
    done
    res_args+=(-S "$RES_FILTERED/$name")
  fi
  if [ -f "$lib/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$ANDROID_PACKAGE" ] && packages+=("$p")
  fi
done
# aapt2-only syntax -> aapt (v1) syntax, in the copies (macros, <id>, lStar, fractions, forward ids)
python3 "$(dirname "$0")/aapt1_compat.py" "$RES_FILTERED"/*/

asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --custom-package "$ANDROID_PACKAGE" \
  -F "$APK"
set +x

# R classes for the libraries. aapt --extra-packages would write one full copy of the (huge)
# R.java per library package; instead every library R.<type> class extends the app's R.<type>,
# whose inner classes are made non-final: the libraries' compiled getstatic androidx/x/R$id.foo
# resolves to the inherited field (JVM field resolution searches superclasses).
APP_R=$GEN/${ANDROID_PACKAGE//.//}/R.java
sed -i -E 's/^([[:space:]]*)public static final class ([A-Za-z_]+) \{/\1public static class \2 {/' "$APP_R"
types=$(sed -n -E 's/^[[:space:]]*public static class ([A-Za-z_]+) \{.*/\1/p' "$APP_R")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  dir=$GEN/${pkg//.//}; mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "/** Generated by tools/aapt.sh: the resources of $ANDROID_PACKAGE.R, seen as $pkg.R. */"
    echo "public final class R {"
    echo "    private R() {}"
    for t in $types; do echo "    public static final class $t extends $ANDROID_PACKAGE.R.$t { private $t() {} }"; done
    echo "}"
  } > "$dir/R.java"
done

# androidx.core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar (an API 31 attr that
# aapt1_compat.py removed): give it the index of the app-namespace twin ColorStateListItem_lStar.
sed -i -E \
  's/^([[:space:]]*public static final int ColorStateListItem_)lStar([[:space:]]*=[[:space:]]*[0-9]+;)/&\n\1android_lStar\2/' "$APP_R"

cat > "$CFG_DIR/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$ANDROID_PACKAGE
EOF
[ -d "$APP_ASSETS" ] && echo "android_merged_assets=$APP_ASSETS" >> "$CFG_DIR/test_config.properties"
touch "$STAMP"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R for $ANDROID_PACKAGE + ${#packages[@]} library packages"
