#!/usr/bin/python3
"""Writes plain placeholder assets under src/main/assets from the tsv blocks of
../shared/assets-inventory.md plus tools/extra-assets.tsv (later additions).
Usage: /usr/bin/python3 tools/placeholders.py [inventory.md] [extra.tsv] [out-dir]
Needs python3-pil, ffmpeg, lame, oggenc and fonts-dejavu-core.
extra-assets.tsv columns: kind, path, name, slot, notes (tab-separated, header first, '#' lines skipped):
  sound|music|texture|atlas|tmx|particle  path [name = images dir for particle]  notes e.g. "480x800" for textures
  region  atlas path  region name  -  notes with a size: "120x80", "rect (x,y,w,h)", "r40" (circle) or none (64x64);
    "colour rrggbb", "outline only", "word 'X'" or "word 'X' at cx,cy [size N]" (fractions from the top left; N px box),
    "slots (x,y,w,h) ..." (outlines printed on a page, in game coordinates), "numbered from N" (the outlines' numbers)
  size  texture path  -  -  "WxH (x,y,w,h) rrggbb 'word' ...": a sheet's sub-regions, each with its colour and word
  bone|slot|skin|attachment|animation|event  skeleton folder  name  slot (attachments)  notes ("colour rrggbb" on a skin: its body)
    (INVERTED/shifted for pieces; "duration 2"; events: "fire in <anim or glob>[/<anim>]")
  tmxlayer  tmx path  layer name  -  ground N|empty|objects, then ';'-separated cells or objects (see tmx());
  tileprop  tileset image  local id or a-b  kind [rrggbb]  key=value,key"""
import colorsys, fnmatch, hashlib, json, os, re, shutil, subprocess, sys, tempfile
from PIL import Image, ImageDraw, ImageFont

HERE = os.path.dirname(os.path.abspath(__file__))
INV = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, '../../shared/assets-inventory.md')
EXTRA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, 'extra-assets.tsv')
OUT = sys.argv[3] if len(sys.argv) > 3 else os.path.join(HERE, '../src/main/assets')
TTF = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'
LANDSCAPE = ('drums/', 'guitar/', 'bomber/', 'fisherman/', 'pirates/', 'retry/', 'cartoon/')
SKELKINDS = ('bone', 'slot', 'skin', 'attachment', 'animation', 'event')
# Words for controls whose art has none.
LABELS = {'button_exit': 'X', 'menuClose': 'X', 'menuOpen': 'Menu', 'button_restart': 'Retry', 'button_return': 'Back',
	'button_menu': 'Menu', 'button_shop': 'Shop', 'button_tutorial': '?', 'petopedia': 'Pets', 'arrowLeft': '<',
	'arrowRight': '>', 'arrowUp': '^', 'arrowDown': 'v', 'objectPlace': 'Place', 'objectCancel': 'X', 'objectChange': 'Swap',
	'moveLeft': '<', 'moveRight': '>', 'moveUp': '^', 'moveDown': 'v', 'settingsOn': 'On',
	'settingsOff': 'Off', 'shopVideoBk': 'Video', 'buyVideo': 'Video', 'buyCoins': 'Buy',
	'shopEquipped': 'Equipped', 'shopUnequipped': 'Equip', 'shopLocked': 'Locked', 'shopLock': 'Lock', 'fire': 'Fire',
	'menuButton0': 'Shop', 'menuButton1': 'Closet', 'menuButton2': 'Apps', 'menuButton3': 'Settings', 'new': 'New',
	'colorButton': 'Colour', 'upradeIcon': 'Up', 'invitation': 'Invite', 'gameRecord': 'Best', 'lampOn': 'On'}
COLORS = {'white.png': (255, 255, 255), 'color': (255, 255, 255), 'black.png': (0, 0, 0), 'settingsOn': (40, 160, 60), 'settingsOff': (120, 120, 120),
	'shopEquipped': (40, 160, 60), 'shopLocked': (90, 90, 90), 'shopLock': (90, 90, 90), 'button_exit': (200, 50, 50)}
SIZES = {'instructions': (400, 300), 'appCategories': (480, 72), 'appCategoriesHighlight': (96, 72), 'bar': (350, 40), 'stripe': (24, 40)}
# Pet layout: slot -> (bone, w, h, x, y); Body points up (rotation 90), so its children use x = up, y = left.
PETBONES = [('rotation', 'root', 0, 0, 0), ('Jump_Bone', 'rotation', 0, 0, 0), ('Body', 'Jump_Bone', 0, 0, 90),
	('Eye', 'Body', 165, 0, 0), ('Pupil_Right', 'Eye', 0, -28.31, 0), ('Pupil_Left', 'Eye', 0, 28.31, 0),
	('Arm_Left', 'Body', 75, 62, 180), ('Arm_Right', 'Body', 75, -62, 180), ('Shoe_Left', 'rotation', -35, 0, 0),
	('Shoe_Right', 'rotation', 35, 0, 0)]
PETSLOTS = {'shadow': ('root', 150, 30, 0, 0), 'body': ('Body', 140, 215, 107, 0), 'dirt0': ('Body', 28, 28, 60, -30),
	'dirt1': ('Body', 28, 28, 120, 35), 'dirt2': ('Body', 28, 28, 40, 40), 'Shirt': ('Body', 136, 80, 60, 0),
	'Sleeve_Left': ('Arm_Left', 30, 34, 12, 0), 'Sleeve_Right': ('Arm_Right', 30, 34, 12, 0),
	'Pupil_Left': ('Pupil_Left', 16, 16, 0, 0), 'Pupil_Right': ('Pupil_Right', 16, 16, 0, 0),
	'Eyelashes': ('Eye', 110, 20, 14, 0), 'Glasses': ('Eye', 110, 34, 0, 0), 'Beard': ('Body', 60, 26, 132, 0),
	'Hat': ('Body', 100, 50, 235, 0), 'Shoe_Left': ('Shoe_Left', 110, 16, 0, 0), 'Shoe_Right': ('Shoe_Right', 110, 16, 0, 0)}
SKELSIZE = {'pet': (140, 215), 'gift': (160, 160), 'mini_game_reward': (160, 160), 'intro/egg': (150, 190),
	'cards/animation': (200, 280), 'stickers/animation': (200, 280), 'levelUp/animation': (300, 120),
	'pet_evolve_water/evolution': (300, 100), 'tutorial': (60, 80), 'mic': (60, 120), 'arcade/bees/animation': (50, 50),
	'bomber/char_front': (46, 60), 'bomber/char_side': (46, 60), 'bomber/char_back': (46, 60),  # one 50 px tile; menu slots 82x89
	'pet_evolve_water/tutorial': (380, 220), 'pet_evolve/tutorial': (380, 220),  # standing on (250,400), holding the close spot
	'arcade/cartoon/fatso': (90, 140), 'arcade/cartoon/fatsoRed': (90, 140), 'arcade/cartoon/fatsoPink': (90, 140)}  # round its hit circle (8,70) r36, Fatso.java:85
# words on a skeleton's body: the tutorial's close spot (392,562) r45, PetEvolutionWater.java:59
SKELWORDS = {'pet_evolve_water/tutorial': [('X', .874, .264, 90)], 'pet_evolve/tutorial': [('X', .874, .264, 90)]}
DUR = {'food_chew': 2, 'lvlup': 2.5}  # seconds; others 1 (chew >= 1.7 s for the introduction)

def parse():
	"""Rows (kind, path, name, slot, notes) from the inventory's tsv blocks, then extra-assets.tsv."""
	rows, skel, head, block = [], None, None, None
	for line in open(INV, encoding='utf-8').read().split('\n'):
		if line.startswith('### SKELETON '): skel = line.split()[2]
		if line.startswith('```'):
			block, head = (line == '```tsv'), None
			continue
		if not block: continue
		c = line.split('\t')
		if head is None: head = c[0]; continue
		c += [''] * 5
		if head == 'path': rows.append((c[1], c[0], '', '', c[4]))
		elif head == 'atlas': rows.append(('region', c[0], c[1], '', c[2]))
		elif head == 'texture': rows.append(('size', c[0], '', '', c[1]))
		elif head == 'type': rows.append((c[0], skel, c[1], c[2], c[3]))
		elif head == 'effect file': rows.append(('particle', c[0], c[1], '', ''))
	for line in open(EXTRA, encoding='utf-8').read().split('\n')[1:]:
		if line.strip() and not line.startswith('#'): rows.append(tuple((line.split('\t') + [''] * 5)[:5]))
	return rows

def colour(name, dark=False):
	if name in COLORS: return COLORS[name]
	h = int(hashlib.md5(name.encode()).hexdigest()[:6], 16)
	return tuple(int(v * 255) for v in colorsys.hsv_to_rgb(h % 360 / 360, 0.45 if dark else 0.6, 0.45 if dark else 0.8))

def fit_font(text, w, h):
	s = max(6, int(h * 0.5))
	while s > 6 and ImageFont.truetype(TTF, s).getlength(text) > w * 0.8: s -= 1
	return ImageFont.truetype(TTF, s)

def shape(name, w, h, round_=False, label=None, dark=False, img=None, at=(0, 0), frame=False, col=None):
	"""One solid shape (circle or rounded box, or only its outline if frame) with an optional word, drawn into img at `at`."""
	img = img or Image.new('RGBA', (w, h), (0, 0, 0, 0))
	d, c, (x, y) = ImageDraw.Draw(img), col or colour(name, dark), at
	line = dict(outline=c, width=max(3, min(w, h) // 16)) if frame else dict(fill=c)
	if round_: d.ellipse((x, y, x + w - 1, y + h - 1), **line)
	else: d.rounded_rectangle((x, y, x + w - 1, y + h - 1), radius=0 if dark else min(w, h) // 6, **line)
	if label and w > 8 and h > 8:
		ink = (0, 0, 0) if sum(c[:3]) > 400 else (255, 255, 255)
		for text, cx, cy, *box in label:  # box: the control's own size when the shape holds several
			d.text((x + cx * w, y + cy * h), text, font=fit_font(text, *(box * 2 or (w, h))), fill=ink, anchor='mm')
	return img

def region_size(name, notes, atlas):
	m = re.search(r'\b(\d{1,4})x(\d{1,4})\b', notes)
	if m: return int(m[1]), int(m[2])
	if name in SIZES: return SIZES[name]
	m = re.search(r'rect \([-\d.]+,[-\d.]+,(\d+),(\d+)\)', notes)
	if m: return int(m[1]), int(m[2])
	m = re.search(r'\br(\d+)\b', notes)
	if m: return 2 * int(m[1]), 2 * int(m[1])
	m = re.search(r'~(\d+) px', notes)
	if m: return int(m[1]), int(m[1])
	if name.startswith('background') or name == 'bg':
		return (800, 480) if any(k in atlas for k in LANDSCAPE) else (480, 800)
	return 64, 64

def region_art(name, notes, w, h):
	"""Notes may give 'colour rrggbb', 'outline only', and words: "word 'X'" or "word 'X' at cx,cy [size N]"."""
	if name == 'instructions':  # play circle right, close circle left (panel bottom-left at 245-w/2, 200)
		return shape(name, w, h, label=[('X', (168 - 245 + w / 2) / w, 1 - 45 / h, 110), ('Play', (312 - 245 + w / 2) / w, 1 - 45 / h, 110)])
	word = LABELS.get(name) or (re.sub(r'^button_?', '', name).capitalize() if name.startswith('button') and 'Shadow' not in name else None)
	m = re.fullmatch(r'(gameIcon|room|icon|chord|string)(\d+)', name)
	if m and not word: word = m[1][0].upper() + m[2]
	bg = name.startswith('background') or name in ('bg', 'page') or re.fullmatch(r'page\d+', name)
	rnd = bool(re.search(r'\br\d|circle|ball|coin|bubble|dot', notes + name, re.I)) and not bg
	# words placed on spots of a panel fit a square control of the panel's smaller side, or of the size given
	words = [(t, float(x or .5), float(y or .5), *((int(n or min(w, h)),) if x else ())) for t, x, y, n in
		re.findall(r"\bword '([^']+)'(?: at ([\d.]+),([\d.]+))?(?: size (\d+))?", notes)]
	label = words or ([(word, .5, .5)] if word else None)
	m = re.search(r'\bcolour ([0-9a-f]{6})', notes)
	img = shape(name, w, h, rnd, label, dark=bool(bg), frame='outline only' in notes, col=m and tuple(bytes.fromhex(m[1])))
	m = re.search(r'\bslots ((?:\(\d+,\d+,\d+,\d+\) ?)+)', notes)  # drop spots printed on a page: (x,y,w,h), y up as in the game
	n = re.search(r'\bnumbered from (\d+)', notes)  # each spot shows the number of the thing that drops there
	for i, (x, y, sw, sh) in enumerate(re.findall(r'\((\d+),(\d+),(\d+),(\d+)\)', m[1]) if m else ()):
		x, y, sw, sh = int(x), h - int(y) - int(sh), int(sw), int(sh)
		ImageDraw.Draw(img).rectangle((x, y, x + sw - 1, y + sh - 1), outline=(255, 255, 255), width=3)
		if n: ImageDraw.Draw(img).text((x + sw / 2, y + sh / 2), str(int(n[1]) + i), font=fit_font(str(int(n[1]) + i), sw, sh), fill=(255, 255, 255), anchor='mm')
	return img

def write_atlas(path, regions):
	"""regions: {name: image}; shelf-packs unrotated onto pages <= 2048 and writes the libGDX atlas text."""
	base, out, pages, x, y, sh = os.path.splitext(os.path.basename(path))[0], [], [[]], 0, 0, 0
	for n, im in sorted(regions.items(), key=lambda kv: (-kv[1].size[1], kv[0])):
		w, h = im.size
		if x + w > 2048: x, y, sh = 0, y + sh + 2, 0
		if y + h > 2048: pages.append([]); x, y, sh = 0, 0, 0
		pages[-1].append((n, im, x, y)); x, sh = x + w + 2, max(sh, h)
	for i, pg in enumerate(pages):
		W = max(x + im.size[0] for n, im, x, y in pg); H = max(y + im.size[1] for n, im, x, y in pg)
		page, fn = Image.new('RGBA', (W, H), (0, 0, 0, 0)), base + (str(i + 1) if i else '') + '.png'
		out.append('%s\nsize:%d,%d\nfilter:Linear,Linear' % (fn, W, H))
		for n, im, x, y in pg:
			page.paste(im, (x, y)); out.append('%s\nxy:%d,%d\nsize:%d,%d' % (n, x, y, im.size[0], im.size[1]))
		page.save(os.path.join(os.path.dirname(path), fn), optimize=True); out.append('')
	open(path, 'w').write('\n'.join(out))

def skeleton(folder, rows):
	"""skeleton.json + skeleton.atlas for spine-libgdx 3.5: listed bones/slots/skins/attachments/animations/events."""
	get = lambda k: [r for r in rows if r[0] == k]
	pet, regions, skins = folder == 'pet', {}, {'default': {}}
	bones = [{'name': 'root'}]
	if pet: bones += [dict(name=n, parent=p, x=x, y=y, rotation=r) for n, p, x, y, r in PETBONES]
	else: bones += [{'name': 'rotation', 'parent': 'root'}, {'name': 'move', 'parent': 'rotation'}]
	names = {b['name'] for b in bones}
	listed = [r for r in get('bone') if r[2] not in names]
	host = next((r[2] for r in listed if 'INVERTED' not in r[4]), 'move') if any('INVERTED' in r[4] for r in listed) else 'move'  # inverted pieces slide along an X axis that points up
	for i, r in enumerate(listed):
		inv = 'INVERTED' in r[4] and r[2] != host
		bones.append(dict(name=r[2], parent=host if inv else 'move', x=40 + i * 12 if inv else (i % 4 - 1.5) * 60,
			y=(i % 3 - 1) * 40 if inv else 80 + i // 4 * 60, rotation=90 if r[2] == host and host != 'move' else 0))
	W, H = SKELSIZE.get(folder, (120, 120))
	slots, att = [], {}
	def add(slot, bone, name, w, h, x=0, y=0, skin='default', path=None, setup=False):
		if slot not in [s['name'] for s in slots]: slots.append(dict(name=slot, bone=bone, **({'attachment': name} if setup else {})))
		rot = -90 if pet and bone not in ('root', 'rotation', 'Shoe_Left', 'Shoe_Right') else 0
		a = {k: v for k, v in dict(path=path, width=w, height=h, x=x, y=y, rotation=rot).items() if v and v != name}
		skins.setdefault(skin, {}).setdefault(slot, {})[name] = a
		regions.setdefault(path or name, (w, h))
	if pet: add('shadow', 'root', 'body/shadow', 150, 30)
	# the body stands on the root, but the gift is tapped in a circle around its root (Gift.java:79)
	mb, mw, mh, mx, my = PETSLOTS['body'] if pet else ('move', W, H, 0, 0 if folder == 'gift' else H / 2)
	for s in [r[2] for r in get('skin')] or ['default']:
		add('body', mb, 'body', mw, mh, mx, my, s, 'body/' + s, True)
		if 'body' not in skins['default']: add('body', mb, 'body', mw, mh, mx, my, 'default', 'body/' + s)  # default skin also has a body
	for r in listed:
		if 'shifted' in r[4]: add(r[2], r[2], r[2], 70, 70, setup=True)
	for r in get('slot'):
		if not any(a[3] == r[2] for a in get('attachment')):
			b, w, h, x, y = PETSLOTS.get(r[2], ('move', min(W, 100), 24 if 'shadow' in r[2] else 100, 0, 0))
			add(r[2], b, r[2], w, h, x, y, setup=True)
	for r in get('attachment'):
		b, w, h, x, y = PETSLOTS.get(r[3], ('move', min(W, 100), 24 if 'shadow' in r[2] else 100, 0, 0))
		add(r[3], b, r[2], w, h, x, y, setup=not pet or r[3] in ('shadow',) or r[3].startswith('Pupil'))
	order = ['shadow', 'body', 'dirt0', 'dirt1', 'dirt2', 'Shirt', 'Sleeve_Left', 'Sleeve_Right']
	slots.sort(key=lambda s: order.index(s['name']) if s['name'] in order else len(order))
	events = {}
	for r in {r[2]: r for r in get('event')}.values():  # a later row for an event replaces the inventory's
		events[r[2]] = {}
		for m in re.finditer(r'(?:expected in(?: animation)?|fire(?: it)? in(?:side)?(?: every)?)\s+([\w*/]+)', r[4]):
			for pat in m[1].split('/'): att.setdefault(pat, []).append(r[2])
	anims = {}
	for r in get('animation'):
		n = r[2]; d = next((v for k, v in DUR.items() if k in n), 1)
		m = re.search(r'duration (\d+(?:\.\d+)?)', r[4]); d = float(m[1]) if m else d
		hop = re.search('jump|walk|dance|poked|special|lvlup|ski|throw|enter|break|win|hit', n)
		bone = ('Jump_Bone' if hop else 'Body') if pet else 'move'
		tl = {'translate': [{'time': 0}, {'time': d / 2, 'y': 40}, {'time': d}]} if hop else \
			{'rotate': [{'time': 0, 'angle': 0}, {'time': d / 2, 'angle': 8}, {'time': d, 'angle': 0}]}
		ev = [e for pat, es in att.items() if fnmatch.fnmatchcase(n, pat) for e in es]
		anims[n] = {'bones': {bone: tl}}
		if ev: anims[n]['events'] = [{'time': round(d * (i + 1) / (len(ev) + 1), 3), 'name': e} for i, e in enumerate(ev)]
	for b in bones:
		for k in ('x', 'y', 'rotation'):
			if not b.get(k, 1): del b[k]
	data = {'skeleton': {'spine': '3.5.51'}, 'bones': bones, 'slots': slots, 'skins': skins, 'events': events, 'animations': anims}
	d = os.path.join(OUT, folder); os.makedirs(d, exist_ok=True)
	open(os.path.join(d, 'skeleton.json'), 'w').write(json.dumps(data, separators=(',', ':')))
	# each thing its own colour: coloured by its folder too, except the pet's parts; a skin row may give its body's colour
	tint = {'body/' + r[2]: tuple(bytes.fromhex(m[1])) for r in get('skin') for m in [re.search(r'\bcolour ([0-9a-f]{6})', r[4])] if m}
	write_atlas(os.path.join(d, 'skeleton.atlas'), {n: shape(n if pet else folder + '/' + n, w, h, 'pupil' in n or 'dirt' in n,
		n.startswith('body/') and SKELWORDS.get(folder), col=tint.get(n)) for n, (w, h) in regions.items()})

def font():
	"""font.fnt + font.png: DejaVu Sans Bold, white with a dark outline, packed in the top-left 512x512."""
	src = ''.join(open(os.path.join(r, f), encoding='utf-8').read() for r, _, fs in os.walk(os.path.join(HERE, '../src/main/java')) for f in fs if f.endswith('.java'))
	extra = sorted({chr(int(h, 16)) for h in re.findall(r'\\u([0-9a-fA-F]{4})', src)} | {c for c in src if ord(c) > 126})
	for size, more in [(s, m) for s in range(56, 20, -2) for m in (True, False)]:  # accented letters only if they fit
		f, pad = ImageFont.truetype(TTF, size), 2
		asc, desc = f.getmetrics()
		chars = [chr(c) for c in range(32, 127)] + [c for c in extra if more and f.getmask(c).getbbox() and c.isprintable()]
		box = {c: f.getbbox(c, stroke_width=pad) if c != ' ' else (0, 0, 0, 0) for c in chars}
		img, x, y, rowh, out = Image.new('RGBA', (512, 512), (0, 0, 0, 0)), 0, 0, 0, []
		d = ImageDraw.Draw(img)
		for c in sorted(chars, key=lambda c: (box[c][3] - box[c][1], box[c][1])):  # shelf-pack by height
			l, t, r, b = box[c]
			w, h = r - l, b - t
			if x + w > 512: x, y, rowh = 0, y + rowh + 1, 0
			if y + h > 512: break
			if w: d.text((x - l, y - t), c, font=f, fill='white', stroke_width=pad, stroke_fill=(0, 0, 0))
			out.append('char id=%d x=%d y=%d width=%d height=%d xoffset=%d yoffset=%d xadvance=%d' % (ord(c), x, y, w, h, l, t, round(f.getlength(c))))
			x, rowh = x + w + 1, max(rowh, h)
		else:
			img.save(os.path.join(OUT, 'font.png'), optimize=True)
			open(os.path.join(OUT, 'font.fnt'), 'w').write(('info face="DejaVu Sans Bold" size=%d padding=0,0,0,0 spacing=0,0\n'
				'common lineHeight=%d base=%d scaleW=512 scaleH=512 pages=1\npage id=0 file="font.png"\nchars count=%d\n%s\n')
				% (size, asc + desc, asc, len(out), '\n'.join(out)))
			return size, len(out)

PARTICLE = '''%s
- Delay -
active: false
- Duration -
lowMin: 800
lowMax: 800
- Count -
min: 0
max: 40
- Emission -
%s
- Life -
%s
- Life Offset -
active: false
- X Offset -
active: false
- Y Offset -
active: false
- Spawn Shape -
shape: point
- Spawn Width -
%s
- Spawn Height -
%s
- Scale -
%s
- Velocity -
active: true
%s
- Angle -
active: true
%s
- Rotation -
active: false
- Wind -
active: false
- Gravity -
active: false
- Tint -
colorsCount: 3
colors0: %.2f
colors1: %.2f
colors2: %.2f
timelineCount: 1
timeline0: 0
- Transparency -
lowMin: 0
lowMax: 0
highMin: 1
highMax: 1
relative: false
scalingCount: 2
scaling0: 1
scaling1: 0
timelineCount: 2
timeline0: 0
timeline1: 1
- Options -
attached: false
continuous: %s
aligned: false
additive: false
behind: false
- Image Paths -
particle.png
'''
def scaled(lo, hi):
	return 'lowMin: %g\nlowMax: %g\nhighMin: %g\nhighMax: %g\nrelative: false\nscalingCount: 1\nscaling0: 1\ntimelineCount: 1\ntimeline0: 0' % (lo, lo, hi, hi)

def tmx(path, rows):
	"""Tiled map of 70 px tiles, 24x12 if tiny else 80x24. tiles.png beside it has one solid tile per local id, coloured
	by its kind ('name rrggbb'), from ('tileprop', tiles.png, local id or a-b, kind, 'key=value,key,...') rows. Layers in
	('tmxlayer', tmx, name, '', notes) row order; notes 'ground N' (N bottom rows: grass gid 1 over 2 dirt gid 14 over
	stone gid 15) or 'empty', then '; x,y=gid,gid,...' runs going right in the game's tile coords (y up); notes
	'objects; x,y,w,h key=value ...; ...' make an object group of rectangles (game pixels, y up)."""
	rel, (w, h) = os.path.relpath(path, OUT), ((24, 12) if 'tiny' in path else (80, 24))
	prop = lambda k, v='': '<property name="%s"%s value="%s"/>' % (k, ' type="int"' if v.isdigit() else '', v)
	props, kind = {}, {}
	for r in rows:
		if r[0] == 'tileprop' and r[1] == os.path.join(os.path.dirname(rel), 'tiles.png'):
			lo, _, hi = r[2].partition('-')
			for i in range(int(lo), int(hi or lo) + 1): props[i], kind[i] = [p.split('=') for p in r[4].split(',') if p], r[3]
			if ' ' in r[3]: COLORS['tile-' + r[3]] = tuple(bytes.fromhex(r[3].split()[1]))  # kind 'name rrggbb'
	n, cols = max(props) + 1, 6
	img = Image.new('RGBA', (cols * 70, (n + cols - 1) // cols * 70), (0, 0, 0, 0))
	for i in range(n): shape('tile-' + kind.get(i, str(i)), 70, 70, dark=True, img=img, at=(i % cols * 70, i // cols * 70), label=[(str(i + 1), .5, .5)])
	img.save(os.path.join(os.path.dirname(path), 'tiles.png'), optimize=True)
	tiles = ''.join('<tile id="%d"><properties>%s</properties></tile>' % (i, ''.join(prop(*p) for p in ps)) for i, ps in sorted(props.items()) if ps)
	out = ['<?xml version="1.0" encoding="UTF-8"?>\n<map version="1.2" orientation="orthogonal" renderorder="right-down" width="%d" height="%d" tilewidth="70" tileheight="70">' % (w, h),
		'<tileset firstgid="1" name="tiles" tilewidth="70" tileheight="70" tilecount="%d" columns="%d"><image source="tiles.png" width="%d" height="%d"/>%s</tileset>' % (n, cols, img.size[0], img.size[1], tiles)]
	for r in rows:
		if r[0] != 'tmxlayer' or r[1] != rel: continue
		fill, *runs = [s.strip() for s in r[4].split(';') if s.strip()]
		if fill == 'objects':
			obj = [re.split(r'[,\s]+', o) for o in runs]
			out.append('<objectgroup name="%s">%s</objectgroup>' % (r[2], ''.join('<object id="%d" x="%s" y="%d" width="%s" height="%s"><properties>%s</properties></object>' % (
				i + 1, x, h * 70 - int(y) - int(oh), ow, oh, ''.join(prop(*p.split('=')) for p in ps)) for i, (x, y, ow, oh, *ps) in enumerate(obj))))
			continue
		g = int(fill.split()[1]) if fill.startswith('ground') else 0
		cells = [[0 if y >= g else 1 if y == g - 1 else 14 if y >= g - 3 else 15] * w for y in range(h)]
		for run in runs:
			xy, gids = run.split('=')
			x, y = map(int, xy.split(','))
			for i, gid in enumerate(gids.split(',')): cells[y][x + i] = int(gid)
		out.append('<layer name="%s" width="%d" height="%d"><data encoding="csv">%s</data></layer>' % (r[2], w, h, ',\n'.join(','.join(map(str, c)) for c in reversed(cells))))
	open(path, 'w').write('\n'.join(out + ['</map>\n']))

def main():
	rows = parse()
	os.makedirs(OUT, exist_ok=True)
	tmp = tempfile.mkdtemp()
	silent = {'.mp3': os.path.join(tmp, 's.mp3'), '.ogg': os.path.join(tmp, 's.ogg')}
	subprocess.run(['ffmpeg', '-v', 'error', '-f', 'lavfi', '-i', 'anullsrc=r=22050:cl=mono', '-t', '0.2', '-fflags', '+bitexact', '-flags:a', '+bitexact', os.path.join(tmp, 's.wav')], check=True)
	subprocess.run(['lame', '--quiet', '-b', '32', os.path.join(tmp, 's.wav'), silent['.mp3']], check=True)
	subprocess.run(['oggenc', '-Q', '-s', '1', '-o', silent['.ogg'], os.path.join(tmp, 's.wav')], check=True)
	sizes = {r[1]: r[4] for r in rows if r[0] == 'size'}
	for line in open(INV, encoding='utf-8'):  # per-index sizes of the main-room textures: "a<i>.png and b<i>.png (...): 0:WxH, ..."
		m = re.match(r'(\S+<i>\.png)(?: and (\S+<i>\.png))?.*?: ((?:\d+:\d+x\d+(?:, )?)+)$', line.strip())
		for p in (m.groups()[:2] if m else ()):
			for i, wh in re.findall(r'(\d+):(\d+x\d+)', m[3]): p and sizes.setdefault(p.replace('<i>', i), wh)
	count = {}
	for kind, path, name, slot, notes in rows:
		f = os.path.join(OUT, path)
		if kind in ('sound', 'music', 'texture', 'tmx', 'particle'): os.makedirs(os.path.dirname(f), exist_ok=True)
		if kind in ('sound', 'music'): shutil.copy(silent[os.path.splitext(path)[1]], f)
		elif kind == 'texture' and path != 'font.png':
			t = sizes.get(path, notes)
			m = re.search(r'>=\s*(\d+)x(\d+)', t) or re.search(r'(\d+)x(\d+)', t)
			w, h = (int(m[1]), int(m[2])) if m else (64, 64)
			subs = re.findall(r"\((\d+),(\d+),(\d+),(\d+)\)(?: ([0-9a-f]{6}))?(?: '([^']+)')?", t)  # a sub-region may name its colour and word
			if path == 'closet/colorSpectrum.png':  # sampled as colours: a hue ramp, not art
				img = Image.new('RGB', (w, h))
				for x in range(w): ImageDraw.Draw(img).line((x, 0, x, h), fill=tuple(int(v * 255) for v in colorsys.hsv_to_rgb(x / w, 0.8, 0.9)))
				shape('button_exit', 40, 40, True, [('X', .5, .5)], img=img, at=(437, 0))  # the close spot (457,212) r20, above the sampled rows
			elif len(subs) > 1 or subs and subs[0][4]:  # each sub-region its own shape
				img = Image.new('RGBA', (w, h), (0, 0, 0, 0))
				for i, (x, y, sw, sh, c, word) in enumerate(subs):  # a named colour gives square corners, as terrain that joins up
					shape('%s%d' % (path, i), int(sw), int(sh), img=img, at=(int(x), int(y)), dark=bool(c), label=word and [(word, .5, .5)],
						col=c and tuple(bytes.fromhex(c)))
			else: img = Image.new('RGB', (w, h), colour(os.path.basename(path), dark='background' in path or 'wall' in path or 'floor' in path))
			img.save(f, optimize=True)
		elif kind == 'particle':
			lo = re.search('smoke|trail|flame|washer', path, re.I) is not None
			c = [v / 255 for v in colour(os.path.basename(path))]
			open(f, 'w').write(PARTICLE % ((os.path.basename(path), scaled(0, 30), scaled(0, 700)) + (scaled(0, 0),) * 2 + (scaled(0, 20), scaled(0, 120), scaled(0, 360)) + tuple(c) + (str(lo).lower(),)))
			if name:  # the effect-file table names the images dir
				os.makedirs(os.path.join(OUT, name), exist_ok=True)
				shape('particle', 16, 16, True).save(os.path.join(OUT, name, 'particle.png'))
		elif kind == 'tmx': tmx(f, rows)
		count[kind] = count.get(kind, 0) + 1
	for a in sorted({r[1] for r in rows if r[0] == 'region'}):
		os.makedirs(os.path.dirname(os.path.join(OUT, a)) or OUT, exist_ok=True)
		regs = {r[2]: r[4] for r in rows if r[0] == 'region' and r[1] == a}
		write_atlas(os.path.join(OUT, a), {n: region_art(n, t, *region_size(n, t, a)) for n, t in regs.items()})
	skels = sorted({r[1] for r in rows if r[0] in SKELKINDS} | {os.path.dirname(r[1]) for r in rows if r[0] == 'spine-json'})
	for s in skels: skeleton(s, [r for r in rows if r[1] == s and r[0] in SKELKINDS])
	print('font size/glyphs', font(), '| files', count, '| atlases', len({r[1] for r in rows if r[0] == 'region'}), '| skeletons', len(skels))

if __name__ == '__main__':
	main()
