-- The tables of the example entities (CNCOL, CNPRF) in the database of default_mysql_playground:
--   mariadb -h 127.0.0.1 -u root < example/libraries/KOKOS_STD/ENTITIES/entities.sql
CREATE DATABASE IF NOT EXISTS db;
CREATE TABLE IF NOT EXISTS db.COLLABORATORS (
  CODE VARCHAR(15) NOT NULL PRIMARY KEY,
  NAME VARCHAR(50) NOT NULL DEFAULT '',
  HIRED DATE NULL,
  ACTIVE CHAR(1) NOT NULL DEFAULT '1',
  HOURS INT NOT NULL DEFAULT 0
);
