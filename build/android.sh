#!/usr/bin/env bash
# Unpacks the AARs onto the class path, links the app's resources with aapt into target/resources.ap_ and R
# classes, builds the bundled data, and builds the native-lib stand-in (stubs/native) for this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${BUILD_DIR:-target}
mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/native
res=(-S src/main/res); pkgs=()
for aar in $t/aar/*.aar; do
  [ -e "$aar" ] || continue
  d=$t/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]:-}")
# Bundled data: res/raw system.db and yangti.db (an extra -S), and the storage stand-in's folder target/cos with the
# course user dbs, each built with the sqlite3 CLI from its SQL files in name order.
rm -rf $t/res-gen $t/cos && mkdir -p $t/res-gen/raw $t/cos && res+=(-S $t/res-gen)
for db in system yangti; do cat src/main/data/$db/*.sql | sqlite3 $t/res-gen/raw/$db.db; done
cp -r stubs/cos/. $t/cos/ && cp $t/res-gen/raw/system.db $t/cos/
for d in stubs/cos-db/*/; do cat "$d"*.sql | sqlite3 $t/cos/$(basename "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages "$extra"} \
  -J $t/generated-sources/r -F $t/resources.ap_
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o $t/native/libnative-lib.so stubs/native/native-lib.c
