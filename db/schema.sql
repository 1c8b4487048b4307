-- Databases and tables of the site. Safe to load again: nothing is dropped.
CREATE DATABASE IF NOT EXISTS `hoh_front` CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS `hoh_ajax` CHARACTER SET utf8mb4;

CREATE TABLE IF NOT EXISTS `hoh_front`.`users` (
	`uid` VARCHAR(64) NOT NULL PRIMARY KEY,
	`username` VARCHAR(32) NOT NULL,
	`salt` VARCHAR(8) NOT NULL,
	`passhash` VARCHAR(128) NOT NULL,
	`namefirst` VARCHAR(64) NOT NULL,
	`namelast` VARCHAR(64) NOT NULL,
	`email` VARCHAR(255) NOT NULL,
	`verified` TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `hoh_front`.`verification` (
	`vToken` VARCHAR(128) NOT NULL PRIMARY KEY,
	`uid` VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS `hoh_front`.`sessions` (
	`sessionID` VARCHAR(64) NOT NULL PRIMARY KEY,
	`uid` VARCHAR(64) NULL,
	`created` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS `hoh_front`.`form_tokens` (
	`token` VARCHAR(64) NOT NULL PRIMARY KEY,
	`page` VARCHAR(255) NOT NULL,
	`sessionID` VARCHAR(64) NULL,
	`created` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS `hoh_ajax`.`ajax_tokens` (
	`token` VARCHAR(64) NOT NULL PRIMARY KEY,
	`sessionID` VARCHAR(64) NULL,
	`created` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS `hoh_front`.`articles` (
	`articleID` VARCHAR(64) NOT NULL PRIMARY KEY,
	`title` VARCHAR(255) NOT NULL,
	`articlePrev` TEXT NOT NULL,
	`articleGen` MEDIUMTEXT NOT NULL,
	`category` VARCHAR(64) NOT NULL,
	`headImage` VARCHAR(255) NOT NULL,
	`tinyImage` VARCHAR(255) NOT NULL,
	`postUID` VARCHAR(64) NOT NULL,
	`created` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS `hoh_front`.`events` (
	`eventID` VARCHAR(64) NOT NULL PRIMARY KEY,
	`date` DATETIME NOT NULL,
	`description` TEXT NOT NULL,
	`location` VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS `hoh_front`.`sponsors` (
	`sponsorName` VARCHAR(255) NOT NULL,
	`sponsorImage` VARCHAR(255) NOT NULL,
	`sponsorLink` VARCHAR(255) NOT NULL,
	`sponsorLevel` INT NOT NULL,
	`created` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS `hoh_front`.`analytics` (
	`rayID` VARCHAR(64) NOT NULL,
	`ipHash` VARCHAR(128) NOT NULL,
	`useragent` TEXT NOT NULL,
	`referer` TEXT NOT NULL,
	`errorCode` INT NOT NULL,
	`originCountry` VARCHAR(16) NOT NULL,
	`requestPage` TEXT NOT NULL,
	`agentCategory` VARCHAR(64),
	`agentName` VARCHAR(64),
	`agentVersion` VARCHAR(64),
	`agentOS_Carrier` VARCHAR(64),
	`agentVendor` VARCHAR(64)
);
