INSERT INTO PLG_CUSTOMERS (CODE, NAME, CITY) VALUES
  ('C001', 'Ferri Meccanica', 'Bologna'),
  ('C002', 'Galli Trasporti', 'Torino'),
  ('C003', 'Neri Studio', 'Milano')
