-- Tables of the platform's metadata database that the library's SQL reads.
create table if not exists t_meta_bizcloud (fid varchar(36) primary key, fnumber varchar(100), fname varchar(200), fsimplenumber varchar(50));
create table if not exists t_meta_bizapp (fid varchar(36) primary key, fnumber varchar(100), fname varchar(200), fbizcloudid varchar(36), fvisible char(1) default '1', fversion varchar(50));
create table if not exists t_meta_entity (fnumber varchar(100), fkey varchar(100), ftype int, fdata clob);
create table if not exists t_meta_menuruntime (fid varchar(36) primary key, fappid varchar(36), fparentid varchar(36), fformid varchar(36), fformnumber varchar(100));
