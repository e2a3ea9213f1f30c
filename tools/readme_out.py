#!/usr/bin/env python3
"""Rewrites README.md's "Not yet in the build" list from pom.xml's excludes.
Run it after changing the excludes:  python3 tools/readme_out.py"""
import collections, os, re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
pom = open(os.path.join(ROOT, 'pom.xml'), encoding='utf-8').read()
files = [f for f in re.findall(r'<exclude>(.*?)</exclude>', pom) if f != 'com/zaltatro/fm/R.java']
groups = collections.OrderedDict()
for f in sorted(files):
    d, n = f.rsplit('/', 1)
    groups.setdefault(d, []).append(n[:-5])
lines = ['%d files, by folder under src/main/java:' % len(files), '']
lines += ['- %s: %s' % (d, ', '.join(ns)) for d, ns in groups.items()]
readme_path = os.path.join(ROOT, 'README.md')
readme = open(readme_path, encoding='utf-8').read()
start, end = '<!-- out-of-build:start -->', '<!-- out-of-build:end -->'
a, b = readme.index(start) + len(start), readme.index(end)
open(readme_path, 'w', encoding='utf-8').write(readme[:a] + '\n' + '\n'.join(lines) + '\n' + readme[b:])
