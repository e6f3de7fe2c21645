#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes into target/classes,
# compiles the app's resources with the AARs' resources through aapt (R classes + resources.ap_),
# and builds the native stand-ins under stubs/native with gcc.
set -euo pipefail
base=$1; target=$2
classes=$target/classes; aars=$target/aars; rdir=$target/generated-sources/r
mkdir -p "$classes" "$rdir"

resargs=(); pkgs=(com.libyuv.util)
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    resargs+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$rdir" -F "$target/resources.ap_"

mkdir -p "$target/native"
for c in "$base"/stubs/native/*.c; do
  [ -e "$c" ] || continue
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$target/native/lib$name.so" "$c"
done
