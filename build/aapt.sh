#!/usr/bin/env bash
# Run by the pom in generate-sources. Unpacks the AARs that Maven copied to target/aars, puts
# their classes into target/classes, and packs the app's resources and assets with Debian's
# aapt 1 into target/resources.ap_, generating the libraries' R classes. The app's own R is the
# committed src/main/java/com/lanmelix/myfinger/R.java, so aapt's copy of it is set aside.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/aapt
mkdir -p $T/aar $T/classes
res_args=()
pkgs=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        unzip -q -o "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
        for j in "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'
        done
        # aapt 1 rejects three forms that newer AARs use: rewrite them in the copied res.
        if [ -d "$d/res" ]; then
            find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl -0777 -pi -e '
                s{<attr\b[^>]*>}{my $x = $&; $x =~ s/\s+format="[^"]*"// if $x =~ /name="android:/; $x}ge;
                s{<id name=}{<item type="id" name=}g;
                s{"\@id/}{"\@+id/}g;'
        fi
    fi
    if [ -s "$d/R.txt" ]; then
        [ -d "$d/res" ] && res_args+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
# Nothing to do when the packed resources are newer than every input.
if [ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $T/aars -newer $T/resources.ap_ 2>/dev/null)" ]; then
    exit 0
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F $T/resources.ap_ \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
rm -f "$GEN/com/lanmelix/myfinger/R.java"
