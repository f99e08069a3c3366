#!/usr/bin/env bash
# Readies what Maven cannot do itself, before `mvn test`: copies the AndroidX and Material AARs
# (android-libs/pom.xml), puts their classes into target/android/libs.jar, links the app's res/
# and theirs with Debian's aapt into target/android/app.ap_ (the .ap_ Robolectric reads), and
# compiles the libraries' R classes that aapt writes. The app's own R is the committed R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
rm -rf "$out/res" "$out/unpacked" "$out/gen" "$out/classes" "$out/test-classes"
mkdir -p "$out/res" "$out/unpacked" "$out/gen" "$out/classes" "$out/test-classes" "$out/test-config/com/android/tools"

for try in 1 2 3; do
  mvn -q -B -f android-libs/pom.xml dependency:copy-dependencies -DoutputDirectory="../$out/aar" && break
  [ "$try" = 3 ] && exit 1
done

res_args=()
packages=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # The test monitor goes on the test class path only.
  target="$out/classes"
  case "$name" in monitor-*) target="$out/test-classes" ;; esac
  [ -f "$dir/classes.jar" ] && (cd "$target" && unzip -q -o "../unpacked/$name/classes.jar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Three things that only aapt2 reads are rewritten in a copy.
    cp -r "$dir/res" "$out/res/$name"
    find "$out/res/$name" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$out/res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$out/res/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/gen" -F "$out/app.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"

# Every library's R, not the app's: that one is committed.
find "$out/gen" -name R.java ! -path '*/online/solvolio/app/*' > "$out/r-sources.txt"
javac -nowarn -d "$out/classes" @"$out/r-sources.txt"
(cd "$out/classes" && jar cf ../libs.jar .)
(cd "$out/test-classes" && jar cf ../test-libs.jar .)

cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$out/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=online.solvolio.app
PROPS
