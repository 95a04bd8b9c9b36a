-- Accounting tables the server reads and writes but does not create itself (PostgreSQL).
-- DlugiZasob, DlugiZasobTxt and DokDlugizasob are created by the server when missing.
-- Apply as the database owner: psql -h localhost -U pcksef -d pcksef -f src/main/resources/db/schema-postgresql.sql
create table if not exists Dok (
    DokId serial primary key,
    Uuid varchar(36) unique,
    TypDok int not null default 0,
    Opcja1 int, Opcja2 int, Opcja3 int,
    FlagaB int, FlagaC int, FlagaD int, FlagaF int,
    Tryb int,
    Aktywny int not null default 1,
    IloscPaczek int not null default 0,
    InfoOczekujace varchar(255),
    DataOd date, CzasOd int not null default 0,
    DataDo date, CzasDo int not null default 0,
    NadawcaId int, NumeracjaId int, UzId int,
    Uwagi varchar(1000) not null default '',
    DataWyst date, DataSprzed date,
    KwotaA numeric(14, 2), KwotaB numeric(14, 2), KwotaC numeric(14, 2), KwotaD numeric(14, 2),
    NrKsef varchar(100)
);
create table if not exists Kontrahent (
    KontrId serial primary key,
    Nazwa varchar(255),
    Nip varchar(20),
    Aktywny int not null default 1
);
create table if not exists Zasob (Tabela int, Id int, Typ varchar(20));
create table if not exists KontrOpis (KontrId int, Znaczenie int, Tekst varchar(255));
create table if not exists DokKontr (Id serial primary key, DokId int, KontrId int);
create table if not exists DokAtrybut (Id serial primary key, DokId int, AtrId int, Typ int);
create table if not exists DokRef (Id serial primary key, DokId int, Typ int, Numer varchar(100));
create table if not exists Numeracja (NumeracjaId serial primary key, Nazwa varchar(100), Domyslna int not null default 0);
create table if not exists Konfig (
    Sekcja varchar(100) not null,
    Klucz varchar(100) not null,
    Wartosc varchar(1000),
    primary key (Sekcja, Klucz)
);
