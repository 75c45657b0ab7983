#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt), then runs Debian's aapt:
# R.java for the app, the avatar builder and every library package, and the resource package Robolectric loads.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$target/.." && pwd)
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r"
res_args=(); packages=(com.fenvitia.avatarbuilder)
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && (cd "$target/classes" && jar xf "$lib"); done
    # aapt1 rejects <id name="x"/> in values, an attr listed twice in one styleable or a framework attr given a format, and @id/ before its @+id/
    [ -d "$dir/res" ] && python3 - "$dir/res" <<'PY'
import glob, re, sys
for f in glob.glob(sys.argv[1] + '/*/*.xml'):
    s = open(f, encoding='utf-8').read()
    if '/values' in f:
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        def dedupe(m):
            seen = set()
            def one(a):
                name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
                if name in seen:
                    return ''
                seen.add(name)
                return a.group(0)
            return re.sub(r'<attr name="[^"]+"[^>]*?/>|<attr name="[^"]+"[^>]*?>.*?</attr>', one, m.group(0), flags=re.S)
        s = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, s, flags=re.S)
        s = re.sub(r'<attr ([^>]*name="android:[^"]+"[^>]*)>', lambda m: '<attr ' + re.sub(r'\s*format="[^"]*"', '', m.group(1)) + '>', s)
    else:
        s = s.replace('"@id/', '"@+id/')
    open(f, 'w', encoding='utf-8').write(s)
PY
    # keep the *.kotlin_module files: without them Kotlin cannot see a library's top-level functions
    find "$target/classes/META-INF" -type f ! -name '*.kotlin_module' -delete 2>/dev/null || true
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
