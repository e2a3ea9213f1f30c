#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: the ids that the first commit's R.java gives,
for each resource that src/main/res defines, so that aapt's generated R keeps them.
Run it after adding resources:  python3 tools/public_ids.py"""
import glob, os, re
from xml.etree import ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/zaltatro/fm/R.java')
OUT = os.path.join(RES, 'values/public.xml')

ids, kind = {}, None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'int (\w+) = (\d+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = int(m.group(2))

defined = set()
for d in glob.glob(os.path.join(RES, '*')):
    folder = os.path.basename(d).split('-')[0]
    for f in glob.glob(os.path.join(d, '*')):
        name = os.path.basename(f).split('.')[0]
        if folder != 'values':
            defined.add((folder, name))
            if folder == 'layout' or folder == 'menu':
                for m in re.finditer(r'@\+id/(\w+)', open(f, encoding='utf-8').read()):
                    defined.add(('id', m.group(1)))
            continue
        if os.path.abspath(f) == OUT:
            continue
        for el in ET.parse(f).getroot():
            tag, n = el.tag, el.get('name')
            if tag == 'declare-styleable':
                defined.update(('attr', a.get('name')) for a in el if ':' not in a.get('name'))
                continue
            if tag == 'item':
                tag = el.get('type')
            elif tag.endswith('-array'):
                tag = 'array'
            defined.add((tag, n))

rows = sorted((t, n, ids[(t, n)]) for (t, n) in defined if (t, n) in ids)
with open(OUT, 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_ids.py from R.java -->\n<resources>\n')
    for t, n, v in rows:
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, v))
    out.write('</resources>\n')
print('public.xml: %d of %d ids' % (len(rows), len(ids)))
