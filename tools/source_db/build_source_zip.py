#!/usr/bin/env python3
"""Builds src/main/assets/source.zip (holding resource.db) from source_db.json beside this script.
The app unpacks it into its databases folder; CategoryProvider serves the tables
location(key, name, "index"), channel(key, name, location_key, hz, weight) and
channel_category_map(channel_key, channel_name, category_key, hz, weight)."""
import json, os, sqlite3, tempfile, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', '..', 'src', 'main', 'assets', 'source.zip')

data = json.load(open(os.path.join(HERE, 'source_db.json'), encoding='utf-8'))
tmp = tempfile.mkdtemp()
path = os.path.join(tmp, 'resource.db')
db = sqlite3.connect(path)
db.executescript('''
CREATE TABLE location (_id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, name TEXT, "index" INTEGER);
CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, name TEXT, location_key INTEGER, hz TEXT, weight INTEGER);
CREATE TABLE channel_category_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_key INTEGER, channel_name TEXT, category_key INTEGER, hz TEXT, weight INTEGER);
CREATE TABLE android_metadata (locale TEXT);
''')
db.execute("INSERT INTO android_metadata VALUES ('en_US')")
for row in data['location']:
    db.execute('INSERT INTO location (key, name, "index") VALUES (?, ?, ?)', (row['key'], row['name'], row['index']))
for row in data['channel']:
    db.execute('INSERT INTO channel (key, name, location_key, hz, weight) VALUES (?, ?, ?, ?, ?)',
               (row['key'], row['name'], row['location_key'], row['hz'], row['weight']))
    for category in row['categories']:
        db.execute('INSERT INTO channel_category_map (channel_key, channel_name, category_key, hz, weight) VALUES (?, ?, ?, ?, ?)',
                   (row['key'], row['name'], category, row['hz'], row['weight']))
db.execute('PRAGMA user_version = 1')
db.commit()
db.execute('VACUUM')
db.close()
os.makedirs(os.path.dirname(OUT), exist_ok=True)
with zipfile.ZipFile(OUT, 'w', zipfile.ZIP_DEFLATED) as z:
    info = zipfile.ZipInfo('resource.db', date_time=(2020, 1, 1, 0, 0, 0))
    info.compress_type = zipfile.ZIP_DEFLATED
    z.writestr(info, open(path, 'rb').read())
print('wrote', os.path.normpath(OUT))
