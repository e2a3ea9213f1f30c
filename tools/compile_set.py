#!/usr/bin/env python3
"""Finds the largest set of the tree's files that compiles together, and with --write drops those
files from pom.xml's excludes (then run tools/readme_out.py); --reset makes the excludes exactly the
files outside that set (after a merge). Run `mvn -q generate-sources` first.
  python3 tools/compile_set.py [--write | --reset] [--errors FILE]"""
import glob, os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(ROOT)
subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], check=True)
cp = open('target/cp.txt').read().strip() + ':target/classes'
files = set(glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True))
# target/classes holds the AARs' classes, and also classes of earlier builds: drop the tree's own
for f in files:
    base = os.path.join('target/classes', f.split('/java/', 1)[-1].replace('stubs/', '', 1)[:-5])
    for c in glob.glob(base + '.class') + glob.glob(base + '$*.class'):
        os.remove(c)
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
        if p.returncode:
            sys.exit('javac failed outside any file:\n' + p.stderr[-3000:])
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
if '--reset' in sys.argv:
    java = sorted(f[len('src/main/java/'):] for f in glob.glob('src/main/java/**/*.java', recursive=True))
    out = [f for f in java if 'src/main/java/' + f not in files and f != 'com/zaltatro/fm/R.java']
    block = ''.join('            <exclude>%s</exclude>\n' % f for f in out)
    pom = re.sub(r'([Ee]ach file leaves this list when it compiles\. -->\n)(?:            <exclude>.*\n)*', lambda m: m.group(1) + block, pom)
    open('pom.xml', 'w', encoding='utf-8').write(pom)
    print('excludes now %d files' % len(out))
