#!/usr/bin/env bash
# Run by the build: unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes,
# and links their resources and the app's own with Debian's aapt into R (target/r) and the resource apk
# that Robolectric reads (target/app.apk).
set -e
cd target
for a in aar/*.aar; do
  unzip -qo "$a" -d "${a%.aar}"
  unzip -qo "${a%.aar}/classes.jar" -d classes
done
# aapt v1 rejects aapt2's <id name="x"/> shorthand.
sed -i 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|g' aar/*/res/values/values.xml
mkdir -p r
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf -- '-S %s ' aar/*/res) \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J r -F app.apk \
  --extra-packages "$(grep -ho 'package="[^"]*"' aar/*/AndroidManifest.xml | cut -d'"' -f2 | paste -sd:)"
