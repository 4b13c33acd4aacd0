-- --- file listeners: the host's record of the files handed to the listeners (FileProcessUtil renames it) ---
CREATE TABLE EVENT_LOG (
  EVENT_LOG_ID NUMBER(19) AUTO_INCREMENT PRIMARY KEY,
  EVENT_NAME VARCHAR2(100) NOT NULL,
  EVENT_SOURCE VARCHAR2(1000) NOT NULL,
  EVENT_OWNER VARCHAR2(200),
  CREATE_DT TIMESTAMP NOT NULL
);
