#!/usr/bin/env bash
# Unpacks every AAR that the dependency plugin copied (target/aars, target/test-aars), merges their classes.jar and
# libs/*.jar into target/classes (test-only ones into target/test-aar-classes), copies each library's res/ to
# target/res/<name> in a form Debian's aapt accepts (fix-res.py), and builds target/android-stub.apk: the public
# attrs and colours of android-all 35 that Debian's framework-res.apk (API 29) lacks, with their real ids.
set -euo pipefail
T="$1"; HERE="$(cd "$(dirname "$0")" && pwd)"
stamp="$T/.unpacked"
if [ -f "$stamp" ] && [ -z "$(find "$T/aars" "$T/test-aars" "$HERE" -newer "$stamp" -type f 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf "$T/aar" "$T/res" "$T/test-aar-classes"
mkdir -p "$T/aar" "$T/res" "$T/classes" "$T/test-aar-classes"
merge() { # aar-dir classes-dir
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  rm -f "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA "$2"/META-INF/MANIFEST.MF
}
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); unzip -qo "$a" -d "$T/aar/$n"; merge "$T/aar/$n" "$T/classes"
  [ -d "$T/aar/$n/res" ] && python3 "$HERE/fix-res.py" "$T/aar/$n/res" "$T/res/$n"
done
for a in "$T"/test-aars/*.aar; do
  n=$(basename "$a" .aar); unzip -qo "$a" -d "$T/aar/$n"; merge "$T/aar/$n" "$T/test-aar-classes"
done
java "$HERE/AndroidStubRes.java" "$T/android-all/android-all-15-robolectric-14663667-2.jar" \
  /usr/share/android-framework-res/framework-res.apk "$T/android-stub"
aapt package -f -x -M "$T/android-stub/AndroidManifest.xml" -S "$T/android-stub/res" -F "$T/android-stub.apk"
touch "$stamp"
