#!/usr/bin/env bash
# Builds the app's binary resources with aapt, pinning every resource to the id that the app's
# R.java gives it, and writes Robolectric's test_config.properties.
# Pass 1 learns which resources exist; pass 2 builds target/resources.ap_ with a public.xml overlay.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
R_JAVA=src/main/java/com/example/traffic906/R.java
RES=(-S src/main/res -S "$T/ptr/res")
# libraries whose R is generated here: PullToRefresh (served apklib) and the ResideMenu stand-in (stubs/)
LIBRARIES="com.handmark.pulltorefresh.library com.special.ResideMenu"
rm -rf "$T/aapt1" "$T/aapt-overlay" "$T/aapt2"
mkdir -p "$T/aapt1" "$T/aapt-overlay/values" "$T/aapt2" "$T/generated-sources/aapt" \
  "$T/generated-test-resources/com/android/tools"

aapt package -f -m -J "$T/aapt1" -M src/main/AndroidManifest.xml "${RES[@]}" --auto-add-overlay -I "$FRAMEWORK"

# type/name -> id of the app's R.java, and the names that exist now
ids() { sed -nE 's/.*public static final class ([A-Za-z]+).*/class \1/p; s/.*public static final int ([A-Za-z_0-9]+) *= *([0-9a-fx]+);.*/\1 \2/p' "$1" |
  awk '$1 == "class" {t = $2; next} {print t, $1, $2}'; }
ids "$R_JAVA" | grep -v '^styleable ' | sort -k1,2 > "$T/aapt1/first.txt"
ids "$T/aapt1/com/example/traffic906/R.java" | grep -v '^styleable ' | awk '{print $1, $2}' | sort -k1,2 > "$T/aapt1/now.txt"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  join -j1 <(awk '{print $1"/"$2, $3}' "$T/aapt1/first.txt") <(awk '{print $1"/"$2}' "$T/aapt1/now.txt") |
    awk '{split($1, p, "/"); printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", p[1], p[2], $2;
          if (p[1] == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", p[2]}'
  echo '</resources>'
} > "$T/aapt-overlay/values/public.xml"

aapt package -f -m -J "$T/aapt2" -M src/main/AndroidManifest.xml "${RES[@]}" -S "$T/aapt-overlay" \
  --auto-add-overlay -I "$FRAMEWORK" --extra-packages "${LIBRARIES// /:}" -F "$T/resources.ap_"
for lib in $LIBRARIES; do
  dir=${lib//.//}
  mkdir -p "$T/generated-sources/aapt/$dir"
  cp "$T/aapt2/$dir/R.java" "$T/generated-sources/aapt/$dir/"
done

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.traffic906
PROPS
