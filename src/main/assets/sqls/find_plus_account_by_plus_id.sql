SELECT id, plus_id FROM plus_accounts WHERE plus_id = ?;
