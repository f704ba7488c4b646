#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) before tools/aapt.sh: jetifies, in place,
# the AARs named in tools/jetify.list (libraries built on the old support library), so aapt.sh
# unzips AndroidX references. Names whose AAR is not among the dependencies are skipped. An AAR is
# done again only when Maven copied a newer one (its .jetified marker is older).
set -euo pipefail
BASEDIR=${BASEDIR:?}
TARGET=${TARGET:?}
LIST=$BASEDIR/tools/jetify.list
args=()
while read -r ga; do
  ga=${ga%%#*}; ga=$(echo "$ga" | tr -d '[:space:]'); [ -n "$ga" ] || continue
  dir=$TARGET/aar-files/$(echo "${ga%%:*}" | tr . /)/${ga#*:}
  for aar in $(find "$dir" -name '*.aar' 2>/dev/null); do
    if [ ! -f "$aar.jetified" ] || [ "$aar" -nt "$aar.jetified" ]; then
      cp "$aar" "$aar.orig"; args+=("$aar.orig" "$aar")
    fi
  done
done < "$LIST"
[ ${#args[@]} -gt 0 ] || { echo "jetify: up to date"; exit 0; }
"${JAVA:-java}" -cp "$TARGET/jetifier/*" "$BASEDIR/tools/Jetify.java" "${args[@]}"
for ((i = 1; i < ${#args[@]}; i += 2)); do rm -f "${args[i-1]}"; touch "${args[i]}.jetified"; echo "jetify: ${args[i]#"$TARGET/"}"; done
