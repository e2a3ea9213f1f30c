#!/usr/bin/env python3
"""Writes a plain first version of a missing layout from the code that inflates it: one vertical
LinearLayout holding, in order, each view the code looks up in it, of the type it casts to.
Read and arrange the result by hand where the screen needs more (nesting, sizes, texts).
  python3 tools/layout_from_code.py NAME...     (skips layouts that exist)"""
import glob, os, re, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(ROOT, 'src/main/java')
OUT = os.path.join(ROOT, 'src/main/res/layout')
WIDGETS = {'View', 'TextView', 'ImageView', 'Button', 'ImageButton', 'EditText', 'ListView', 'GridView',
           'ProgressBar', 'SeekBar', 'CheckBox', 'RadioButton', 'RadioGroup', 'ScrollView',
           'HorizontalScrollView', 'LinearLayout', 'RelativeLayout', 'FrameLayout', 'WebView',
           'ToggleButton', 'Gallery', 'ViewFlipper', 'ExpandableListView', 'AbsListView',
           'ViewGroup', 'TableLayout', 'Switch', 'RatingBar', 'ViewStub'}
GROUPS = {'LinearLayout', 'RelativeLayout', 'FrameLayout', 'ViewGroup', 'RadioGroup', 'TableLayout'}


def qualify(simple, src):
    if simple in WIDGETS:
        return 'FrameLayout' if simple == 'ViewGroup' else simple
    m = re.search(r'import\s+([\w.]+\.' + simple + r')\s*;', src)
    if m:
        return m.group(1)
    pkg = re.search(r'package\s+([\w.]+)\s*;', src).group(1)
    return pkg + '.' + simple


def lookups(name):
    views = []
    for f in glob.glob(JAVA + '/**/*.java', recursive=True):
        src = open(f, encoding='utf-8').read()
        if not re.search(r'R\.layout\.' + name + r'\b', src):
            continue
        layouts = set(re.findall(r'R\.layout\.(\w+)', src))
        owners = {}  # variable -> the layout inflated into it
        for m in re.finditer(r'(\w+)\s*=\s*(?:\([\w.]+\)\s*)?[\w.()]*inflate\([^;]*?R\.layout\.(\w+)', src):
            owners[m.group(1)] = m.group(2)
        content = re.findall(r'setContentView\(\s*R\.layout\.(\w+)', src)
        # a layout returned from onCreateView or set as content owns the lookups on other variables
        loose = [l for l in layouts if l not in owners.values()]
        for m in re.finditer(r'(?:\((\w+)\)\s*)?\(?\s*(?:(\w+)\s*\.\s*)?findViewById\(\s*R\.id\.(\w+)\s*\)', src):
            cast, owner, vid = m.group(1) or 'View', m.group(2), m.group(3)
            if owner in owners:
                mine = owners[owner] == name
            elif owner in (None, 'this') and content:
                mine = content[0] == name
            else:
                mine = loose == [name] or len(layouts) == 1
            if mine and vid not in [v for v, _ in views]:
                views.append((vid, qualify(cast, src)))
    return views


def write(name):
    path = os.path.join(OUT, name + '.xml')
    if os.path.exists(path):
        return
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             '<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"',
             '    android:layout_width="match_parent"',
             '    android:layout_height="match_parent"',
             '    android:orientation="vertical">']
    for vid, tag in lookups(name):
        height = 'match_parent' if tag.split('.')[-1] in ('ListView', 'GridView', 'WebView') else 'wrap_content'
        extra = ['    android:orientation="vertical"'] if tag in ('LinearLayout', 'RadioGroup') else []
        lines += ['', '    <' + tag, '        android:id="@+id/' + vid + '"',
                  '        android:layout_width="match_parent"',
                  '        android:layout_height="' + height + '"'] + ['    ' + e for e in extra] + ['        />']
    lines += ['</LinearLayout>', '']
    os.makedirs(OUT, exist_ok=True)
    open(path, 'w', encoding='utf-8').write('\n'.join(lines).replace('\n        />', ' />'))
    print('wrote', os.path.relpath(path, ROOT))


for n in sys.argv[1:]:
    write(n)
