#!/usr/bin/env bash
# Puts the libraries' AAR classes on the class path and links the app's resources,
# with those of its libraries, into target/resources.ap_ (the apk Robolectric loads).
# Every resource keeps the id that the committed R.java gives it; the build fails where one does not.
# Run by Maven in generate-sources; $1 is the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
r_java=src/main/java/com/velnerel/R.java

# 1. Each AAR's classes.jar (and libs/*.jar) into target/classes, or target/test-classes for test-only ones.
unjar() {
    unzip -qo "$1" -d "$2" || [ $? = 11 ]   # 11: a jar that holds no file
}
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes
for aar in $t/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d $t/aar/$name
    out=$t/test-classes
    [ -f $t/aars/main/$name.aar ] && out=$t/classes
    for jar in $t/aar/$name/classes.jar $t/aar/$name/libs/*.jar; do
        [ -f "$jar" ] && unjar "$jar" $out
    done
done

# 2. Compile each library's res and the app's res, one zip each (flat names collide across libraries).
rm -rf $t/res && mkdir -p $t/res
libs=() packages=()
for aar in $t/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ -d $dir/res ] && [ -n "$(ls -A $dir/res)" ]; then
        aapt2 compile --legacy --dir $dir/res -o $t/res/$name.zip
        libs+=(-R $t/res/$name.zip)
    fi
    if [ -s $dir/R.txt ]; then
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -n 1))
    fi
done
aapt2 compile --dir src/main/res -o $t/res/app.zip
extra=$(IFS=:; echo "${packages[*]}")

link() {
    aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
        "${libs[@]}" -R $t/res/app.zip -A src/main/assets --extra-packages "$extra" "$@"
}

# 3. The ids of R.java (styleables aside), under the names aapt2 gives (R.java turns '.' into '_').
ids() {   # prints "type name value" for each int field of an R.java, the value in decimal
    awk 'function num(s,  i, n) {
             if (s !~ /^0x/) return s + 0
             for (i = 3; i <= length(s); i++) n = n * 16 + index("0123456789abcdef", tolower(substr(s, i, 1))) - 1
             return n }
         /static final class/ { type = $5 }
         type != "styleable" && /static final int / {
             s = $0; sub(/.*static final int /, "", s); gsub(/[ ;]/, "", s)
             split(s, a, "="); print type, a[1], num(a[2]) }' "$1"
}
link -o $t/first.ap_ --emit-ids $t/emitted-ids.txt
ids $r_java | awk -v p=com.velnerel '
    NR == FNR { split($1, a, /[:\/]/); n = a[3]; gsub(/\./, "_", n); real[a[2] "/" n] = a[3]; next }
    { name = ((($1 "/" $2) in real) ? real[$1 "/" $2] : $2)
      printf "%s:%s/%s = 0x%08x\n", p, $1, name, $3 }' $t/emitted-ids.txt - > $t/stable-ids.txt

# 4. The apk, and the R classes of the libraries (the app's own R.java is the committed one).
rm -rf $t/generated-sources/aapt
link -o $t/resources.ap_ --stable-ids $t/stable-ids.txt --java $t/generated-sources/aapt
rm $t/generated-sources/aapt/com/velnerel/R.java

# 5. Every resource that R.java names and the apk holds sits at R.java's id.
aapt2 dump resources $t/resources.ap_ |
    awk '$1 == "resource" { n = $3; gsub(/\./, "_", n); print n, $2 }' > $t/linked-ids.txt
for r in $r_java src/main/java/com/velnerel/widget/R.java; do
    ids $r | awk '
        NR == FNR { at[$1] = $2; next }
        { key = $1 "/" $2; want = sprintf("0x%08x", $3)
          if ((key in at) && at[key] != want) { printf "%s is at %s, R.java says %s\n", key, at[key], want; bad = 1 } }
        END { exit bad }' $t/linked-ids.txt - || { echo "resource ids differ from $r" >&2; exit 1; }
done
