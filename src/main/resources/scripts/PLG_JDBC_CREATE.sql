-- The playground table, in the database of default_mysql_playground.
CREATE TABLE IF NOT EXISTS PLG_CUSTOMERS (
  CODE VARCHAR(10) NOT NULL PRIMARY KEY,
  NAME VARCHAR(50) NOT NULL,
  CITY VARCHAR(30) NOT NULL
)
