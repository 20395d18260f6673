#!/usr/bin/env bash
# The build's resource step (run by Maven before compiling): unpacks the AARs that Maven copied
# to target/aar, puts their classes into target/classes, and links src/main/res with their
# resources through Debian's aapt into target/resources.ap_, writing R for the library packages.
set -euo pipefail
cd "$(dirname "$0")/target"

rm -rf aar-unpacked generated-sources/r
mkdir -p aar-unpacked generated-sources/r classes
res_dirs=()
packages=()
for aar in aar/*.aar; do
  dir=aar-unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d classes
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Four rewrites make the AARs' res readable to aapt v1.
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e '
      s/<id name=/<item type="id" name=/g;
      s/(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
      s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]*")/$1$2/g;
      s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
    ' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    res_dirs+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ "$package" != androidx.recyclerview ]; then
      packages+=("$package")
    fi
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res_dirs[@]}" \
  -I android-all-14.jar -F resources.ap_ -J generated-sources/r --extra-packages "$extra"

# The app's own R is the committed one.
rm -f generated-sources/r/com/velberex/louangeradio974/R.java
