#!/usr/bin/env python3
"""Recomputes which classes of the parts compile (with stubs/, the generated sources and the
dependencies) and rewrites the include block of server/pom.xml between the markers
`built classes: begin` and `end`: a whole part where all its classes compile, else each class that
does. Run from the repository root after `mvn -B -ntp install -DskipTests` (or at least
`cd server && mvn generate-sources`):   python3 server/built-classes.py
Prints per part: built/total. Files with errors are dropped and the rest compiled again until none
is left with an error."""
import subprocess, re, sys, os, glob, collections
os.chdir(sys.argv[1] if len(sys.argv) > 1 else '.')
WORK = 'server/target/built-classes'
os.makedirs(WORK, exist_ok=True)
POM = 'server/pom.xml'
PIECE = re.compile(r'\.\d+\.java$')
pom = open(POM).read()
excl = set(x.strip() for x in re.findall(r'<exclude>([^<*]+)</exclude>', pom))
by_rel = collections.defaultdict(list)
for root in sorted(glob.glob('[0-9][0-9][0-9]_*/src/main/java')):
    for f in glob.glob(root + '/**/*.java', recursive=True):
        if not PIECE.search(f):
            by_rel[os.path.relpath(f, root)].append(f)
files = []
for rel, copies in by_rel.items():
    kept = [f for f in copies if f not in excl] or copies[:1]
    files.append(kept[-1])
stubs = glob.glob('stubs/src/main/java/**/*.java', recursive=True)
gen = [g for g in glob.glob('server/target/generated-sources/**/*.java', recursive=True)
       if os.path.relpath(g, os.path.join(*g.split('/')[:4])) not in by_rel]
r = subprocess.run(['mvn','-q','-o','dependency:build-classpath','-Dmdep.outputFile=' + os.path.abspath(WORK + '/cp.txt')],cwd='server',capture_output=True,text=True)
cp = open(os.path.abspath(WORK + '/cp.txt')).read().strip() + ':' + ':'.join(glob.glob('relocated-*/target/relocated-*.jar'))
cur = sorted(files)
boot = glob.glob('038_instrument/src/main/boot/**/*.java', recursive=True)
patch = []
if boot:
    os.makedirs(WORK + '/boot', exist_ok=True)
    subprocess.run(['javac','-nowarn','-d',WORK + '/boot','--patch-module','java.base=038_instrument/src/main/boot'] + boot, capture_output=True)
    patch = ['--patch-module','java.base=' + WORK + '/boot']
os.makedirs(WORK + '/classes', exist_ok=True)
while True:
    open(WORK + '/sources.txt','w').write('\n'.join(cur + stubs + gen)+'\n')
    r = subprocess.run(['javac','-J-Xmx6g','-proc:none','-nowarn','-encoding','UTF-8','-Xmaxerrs','1000000','-d',WORK + '/classes'] + patch + ['-cp',cp,'@' + WORK + '/sources.txt'],capture_output=True,text=True)
    out = r.stdout + r.stderr
    bad = set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error', out, re.M))
    badstub = [b for b in bad if b.startswith(('stubs/','server/'))]
    if badstub:
        print('errors in stubs/ or generated sources; fix them first:', *sorted(badstub)[:20], sep='\n  ')
        open(WORK + '/errors.log','w').write(out); sys.exit(1)
    print(len(cur), 'files,', len(bad), 'with errors', file=sys.stderr)
    if not bad: break
    cur = [f for f in cur if f not in bad]
ok = set(cur)
lines = []
parts = collections.OrderedDict()
for f in sorted(files):
    parts.setdefault(f.split('/')[0], []).append(f)
summary = []
for p, fs in parts.items():
    good = [f for f in fs if f in ok]
    summary.append(f'{p}: {len(good)}/{len(fs)}')
    if len(good) == len(fs):
        lines.append(f'            <include>{p}/src/main/java/**/*.java</include>')
    else:
        lines += [f'            <include>{f}</include>' for f in good]
block = '\n'.join(lines)
new = re.sub(r'(<!-- built classes: begin -->).*?(\n\s*<!-- built classes: end -->)', lambda m: m.group(1) + '\n' + block + m.group(2), pom, flags=re.S)
open(POM,'w').write(new)
open(WORK + '/summary.txt','w').write('\n'.join(summary)+'\n')
print('\n'.join(summary))
