#!/usr/bin/env python3
"""Copies an AAR's res/ folder (argv[1]) to argv[2], rewritten so that Debian's aapt (API 29) accepts it:
<id> tags as <item type="id">, macros replaced by their values, no format on android: attrs, fraction dimens
as typed items, and @id/ references in layouts as @+id/."""
import os, re, sys

src, dst = sys.argv[1], sys.argv[2]
macros = {}
for root, _, files in os.walk(src):
    if os.path.basename(root).startswith('values'):
        for f in files:
            text = open(os.path.join(root, f), encoding='utf-8').read()
            for name, value in re.findall(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', text, re.S):
                macros[name] = value.strip()

def values_fix(text):
    text = re.sub(r'<macro\s+name="[^"]+"\s*>.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text

def macro_fix(text):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)

for root, _, files in os.walk(src):
    rel = os.path.relpath(root, src)
    out = os.path.join(dst, rel)
    os.makedirs(out, exist_ok=True)
    for f in files:
        p = os.path.join(root, f)
        if not f.endswith('.xml'):
            with open(p, 'rb') as i, open(os.path.join(out, f), 'wb') as o:
                o.write(i.read())
            continue
        text = open(p, encoding='utf-8').read()
        if os.path.basename(root).startswith('values'):
            text = values_fix(text)
        else:
            text = text.replace('"@id/', '"@+id/')
        text = macro_fix(text)
        with open(os.path.join(out, f), 'w', encoding='utf-8') as o:
            o.write(text)
