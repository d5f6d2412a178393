#!/bin/bash
# Run by Maven in generate-sources, after maven-dependency-plugin copied every AAR to target/aar/<groupId>.<artifactId>-<version>.aar
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target A=$PWD/target/aar
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res) pkgs=()
for f in $A/*.aar; do
  d=${f%.aar}; n=$(basename $d); rm -rf $d; unzip -qo $f -d $d
  # 1. classes.jar (+ libs/*.jar) onto the class path: unzip into the output dir (androidx.test: test-only)
  case $n in androidx.test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
  # 2. library res (app res first = highest priority) and packages needing an R class; androidx.*: classes only
  case $n in androidx.*) continue ;; esac
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && res+=(-S $d/res)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  unzip -p $d/classes.jar | grep -acF "${pkg//.//}/R\$" >/dev/null && pkgs+=($pkg)  # only packages whose code uses their R (grep -c, not -q: pipefail+SIGPIPE)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages $(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:) -F $T/app.ap_
# 3. tell Robolectric where the binary resources are (it reads the compiled manifest inside the .ap_)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/app.ap_
P
