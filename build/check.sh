#!/bin/bash
# Quick compile check outside Maven (for parallel work): regenerates R into a private folder and
# runs javac over every main source that the pom does not exclude, plus stubs/.
# Usage: bash build/check.sh NAME   -> errors in /tmp/check-NAME/errors.txt
# Needs one prior `mvn -q compile` (target/aar-unpacked and target/classes hold the AARs) and
# `mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt` (the jar dependencies).
cd "$(dirname "$0")/.."
N=${1:-default}; D=/tmp/check-$N
rm -rf $D; mkdir -p $D/r $D/out
RES=(); PK=()
for dir in target/aar-unpacked/*; do
  case "$dir" in */test-*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res"); PK+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
PK+=(com.brarovan.library)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${PK[*]}")" -J $D/r > $D/aapt.txt 2>&1 \
  || { echo "aapt failed: see $D/aapt.txt"; cat $D/aapt.txt | head -20; }
sed -n 's|.*<exclude>\(.*\)</exclude>.*|src/main/java/\1|p' pom.xml | sort > $D/excluded.txt
{ find src/main/java -name '*.java' | sort | comm -23 - $D/excluded.txt; find stubs $D/r -name '*.java' 2>/dev/null; } > $D/sources.txt
JARS=$(tr ':' '\n' < target/cp.txt | grep '\.jar$' | grep -v robolectric/robolectric | paste -sd:)
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d $D/out -cp "target/classes:$JARS" @$D/sources.txt > $D/errors.txt 2>&1
echo "javac exit $?; $(grep -c ': error:' $D/errors.txt) errors in $D/errors.txt"
grep ': error:' $D/errors.txt | sed 's|:[0-9]*: error:.*||' | sort | uniq -c | sort -rn | head -40
