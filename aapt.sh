#!/bin/sh
# Run by mvn at generate-sources: unpacks the AARs in target/aar, puts their classes in target/classes, and links
# src/main/res with every AAR's res through Debian's aapt into R.java (app and library packages) and target/resources.ap_.
set -e; cd "$(dirname "$0")/target"
for a in aar/*.aar; do unzip -qo "$a" -d "${a%.aar}"; done
for j in aar/*/classes.jar aar/*/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d classes; done
# AARs are made for aapt2; aapt1 rejects <id name=..>, a format on an android: attr in a styleable, and forward @id/ refs.
find aar -path '*/res/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g; s#"@id/#"@+id/#g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
PKGS=$(for d in aar/*/; do [ ! -s $d/R.txt ] || sed -n 's/.*\bpackage="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml; done | sort -u | paste -sd: -)
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(for r in aar/*/res; do echo -S $r; done) \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_ --extra-packages "$PKGS"
