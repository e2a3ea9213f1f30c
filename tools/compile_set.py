#!/usr/bin/env python3
"""Finds the largest set of the tree's files that compiles together, and with --write drops those
files from pom.xml's excludes (then run tools/readme_out.py). Run `mvn -q generate-sources` first.
  python3 tools/compile_set.py [--write] [--errors FILE]"""
import glob, os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(ROOT)
subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], check=True)
cp = open('target/cp.txt').read().strip() + ':target/classes'
files = set(glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True))
files.discard('src/main/java/com/zaltatro/fm/R.java')
files.add('target/generated-sources/r/com/zaltatro/fm/R.java')
out = tempfile.mkdtemp()
stderr = ''
while True:
    with open(os.path.join(out, 'files.txt'), 'w') as f:
        f.write('\n'.join(sorted(files)))
    p = subprocess.run(['javac', '-nowarn', '-proc:none', '-Xmaxerrs', '100000', '-encoding', 'UTF-8',
                        '-d', out, '-cp', cp, '@' + os.path.join(out, 'files.txt')], capture_output=True, text=True)
    bad = set(re.findall(r'^(\S+\.java):\d+: error', p.stderr, re.M))
    if not stderr:
        stderr = p.stderr
    if not bad:
        break
    files -= bad
if '--errors' in sys.argv:
    open(sys.argv[sys.argv.index('--errors') + 1], 'w').write(stderr)
pom = open('pom.xml', encoding='utf-8').read()
excluded = re.findall(r'<exclude>(.*?)</exclude>', pom)
joining = [f for f in excluded if 'src/main/java/' + f in files and f != 'com/zaltatro/fm/R.java']
print('%d files compile together; %d of them are still excluded' % (len(files), len(joining)))
for f in joining:
    print('  ' + f)
if '--write' in sys.argv:
    for f in joining:
        pom = pom.replace('            <exclude>%s</exclude>\n' % f, '')
    open('pom.xml', 'w', encoding='utf-8').write(pom)
