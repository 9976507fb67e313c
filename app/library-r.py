#!/usr/bin/env python3
"""Writes R.java for each library package (argv[2]/<aar>/AndroidManifest.xml) into argv[3], holding the names of
the library's R.txt with the ids that aapt gave the app (argv[1], the app's R.txt)."""
import os, re, sys

app = {}
for line in open(sys.argv[1]):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    app[(typ, name)] = (kind, value)

packages = {}
for aar in sorted(os.listdir(sys.argv[2])):
    rtxt = os.path.join(sys.argv[2], aar, 'R.txt')
    manifest = os.path.join(sys.argv[2], aar, 'AndroidManifest.xml')
    if not os.path.isfile(rtxt) or not os.path.getsize(rtxt):
        continue
    pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    names = packages.setdefault(pkg, set())
    for line in open(rtxt):
        parts = line.split(' ', 3)
        if len(parts) == 4 and (parts[1], parts[2]) in app:
            names.add((parts[1], parts[2]))

for pkg, names in packages.items():
    out = os.path.join(sys.argv[3], *pkg.split('.'))
    os.makedirs(out, exist_ok=True)
    types = {}
    for typ, name in sorted(names):
        types.setdefault(typ, []).append(name)
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % pkg)
        for typ, ns in types.items():
            f.write('  public static final class %s {\n' % typ)
            for name in ns:
                kind, value = app[(typ, name)]
                f.write('    public static %s %s = %s;\n' % (kind, name, value))
            f.write('  }\n')
        f.write('}\n')
