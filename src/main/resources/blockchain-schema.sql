CREATE TABLE users (
	usr_id VARCHAR(50) PRIMARY KEY,
	usr_pw VARCHAR(100)
);

CREATE TABLE vendor (
	vd_cd VARCHAR(20) PRIMARY KEY,
	enc_private_key VARCHAR(4000)
);
