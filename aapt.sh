#!/bin/bash
# Unpacks the AARs into target/classes and makes the R classes with Debian's aapt (see README).
set -e
T=target
S=""; PK=""
for f in $T/aar/*.aar; do n=${f%.aar}; mkdir -p $n; (cd $n && unzip -q -o ../$(basename $f)); done
for d in $T/aar/*/; do
  [ -f $d/classes.jar ] && (mkdir -p $T/classes && cd $T/classes && unzip -q -o ../../$d/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' $d/res/values*/*.xml 2>/dev/null || true; S="$S -S $d/res"; fi
  PK="$PK:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "com.pelbelia.common:com.pelbelia.video${PK}"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pelbelia.main
P
