#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt together with the libraries' res (fixed by libs/fix-res.py): writes the
# app's R classes (one per package the code imports R from), one R class per library package from the library's
# R.txt with the app's ids, and target/resources.ap_, the resource apk Robolectric reads.
set -euo pipefail
ROOT="$1"; LIBS="$2"; T="$3"
R="$T/generated-sources/r"; SYM="$T/r-txt"
rm -rf "$R" "$SYM"; mkdir -p "$R" "$SYM"
first="material-1.11.0 appcompat-1.6.1 appcompat-resources-1.6.1 constraintlayout-2.0.1"
args=()
for n in $first $(cd "$LIBS/res" && ls | grep -vxF -e material-1.11.0 -e appcompat-1.6.1 -e appcompat-resources-1.6.1 \
    -e constraintlayout-2.0.1 -e core-1.12.0) core-1.12.0; do
  [ -n "$(ls -A "$LIBS/res/$n" 2>/dev/null)" ] && args+=(-S "$LIBS/res/$n")
done
assets=(); [ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${assets[@]}" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$LIBS/android-stub.apk" \
  --extra-packages app:com.cydetro.singwake:com.cydetro.common \
  -J "$R" --output-text-symbols "$SYM" -F "$T/resources.ap_" 2>&1 | grep -v -e '^warning' -e 'Warning:' -e '^\s*$' >&2 || true
[ -f "$T/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }
python3 "$(dirname "$0")/library-r.py" "$SYM/R.txt" "$LIBS/aar" "$R"
