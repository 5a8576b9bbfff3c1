-- Indexes whose workspace/<id> folders the V2_2 Java migration moves.
INSERT INTO indexes (id, token, status) VALUES (9007, 'migration-token', 'READY');
INSERT INTO webhelp_indexes (id, resources_url, status, creation_date, update_date)
  VALUES (9008, 'http://localhost/site/', 'READY', 0, 0);
