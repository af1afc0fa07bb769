INSERT OR IGNORE INTO plus_accounts (plus_id) VALUES (?);
