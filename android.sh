#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aar and
# target/aar-test, puts their classes on the class paths, and links the app's and the AARs'
# resources with Debian's aapt into target/resources.ap_ and R.java for every package.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes test-classes/com/android/tools generated-sources/r tmp
res=() pkgs=()
for aar in aar*/*/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  out=classes; [[ $aar == aar-test/* ]] && out=test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out
  done
  if [ -d "$dir/res" ] && [ $out = classes ]; then
    # aapt v1 reads these only after three rewrites
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g;
      s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res "${res[@]}" -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -f {classes,test-classes}/META-INF/MANIFEST.MF
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
